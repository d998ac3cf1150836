/*
 * Keeps the social hub's contact rows in step with the XMPP account and builds the cursors the hub
 * list shows. The write methods (saveRoster, saveContact, savePresence) all go through save, which
 * updates the row for an account and JID or inserts it when there is none. searchConversations
 * unions the account table with these rows so that each account's label row precedes its contacts,
 * and readContact turns any such row into a HubContact. ConversationDao reuses TABLE and
 * CONTACT_COLUMNS, so the column aliases must stay in step with readContact.
 */
package net.melvono.fusiontel.service.chat.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.melvono.fusiontel.service.chat.ContactType;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

/**
 * Static helpers over the social hub's "hub_contacts" table: each account's roster contacts with
 * their presence, avatar and the time their conversation was last read. The hub list is a cursor
 * with one LABEL row per account followed by its contacts (REGULAR rows).
 */
public class ChatDatabase {

	/**
	 * Package-visible so that ConversationDao queries and updates the same table.
	 */
	static final String TABLE = "hub_contacts";

	/** Messages of contact c, stored with or without the "xmpp:" prefix. */
	private static final String MESSAGES_OF_C = " FROM xmpp_messages m WHERE m.address IN (c.jid, 'xmpp:' || c.jid)";

	/**
	 * The contact columns readContact reads, for a contact c: the text under its name is its last
	 * message (else its status text), its unread count the incoming messages since it was last read.
	 */
	static final String CONTACT_COLUMNS = "c._id AS contact_id, 1 AS type, c.account_id AS account_id,"
			+ " c.jid AS jid, c.name AS name, NULL AS display_name, c.presence AS presence, c.status AS status,"
			+ " IFNULL((SELECT m.body" + MESSAGES_OF_C + " ORDER BY m.date DESC, m.id DESC LIMIT 1), c.status) AS last_message,"
			+ " c.avatar AS avatar, (SELECT COUNT(*)" + MESSAGES_OF_C
			+ " AND m.status = 0 AND m.date > IFNULL(c.read_date, '')) AS unread";

	/** Selects the row of the account's contact: contact(account, jid) are its arguments. */
	private static final String CONTACT = "account_id = ? AND jid = ?";

	/**
	 * Builds the arguments for CONTACT in the order of its placeholders: the account id first,
	 * then the JID.
	 */
	private static String[] contact(XmppAccount account, String jid) {
		return new String[] { String.valueOf(account.getId()), jid };
	}

	public static void createTable(SQLiteDatabase db) {
		// UNIQUE (account_id, jid) keeps one row per contact and account, which the
		// update-then-insert in save relies on. A presence of -1 means no known presence.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_id INTEGER, jid TEXT, name TEXT, presence INTEGER DEFAULT -1, status TEXT,"
				+ " avatar BLOB, avatar_hash TEXT, read_date TEXT, UNIQUE (account_id, jid))");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}

	/** The hub list: every account's LABEL row, then its contacts. */
	public static Cursor getConversations(SQLiteDatabase db) {
		return searchConversations(db, "");
	}

	/** The hub list with only the contacts whose name or JID contains text. */
	public static Cursor searchConversations(SQLiteDatabase db, String text) {
		// For the text "ann" the pattern is "%ann%", a substring match; an empty text gives "%%",
		// which matches every contact. A contact without a name can still match on its JID.
		String pattern = "%" + text + "%";
		// Label rows use the negated account id as both _id and contact_id, so they never clash
		// with the positive contact ids. Their type of 0 sorts them ahead of their account's
		// contacts, which have type 1. The CASE compares the stored account_type with PREDEFINED's
		// ordinal and, on a match, shows the enum name; other accounts show their name or
		// login@host. Label rows are not filtered by the text, and contacts whose account no
		// longer exists are left out.
		return db.rawQuery("SELECT -a._id AS _id, -a._id AS contact_id, 0 AS type, a._id AS account_id,"
				+ " NULL AS jid, NULL AS name, CASE a.account_type WHEN ? THEN ? ELSE IFNULL(a.name, a.login || '@' || a.host) END AS display_name,"
				+ " a.presence AS presence, a.presence_text AS status, NULL AS last_message, a.avatar AS avatar, 0 AS unread"
				+ " FROM account a UNION ALL SELECT c._id AS _id, " + CONTACT_COLUMNS + " FROM " + TABLE + " c"
				+ " WHERE c.account_id IN (SELECT _id FROM account) AND (IFNULL(c.name, '') LIKE ? OR c.jid LIKE ?)"
				+ " ORDER BY account_id, type, name COLLATE NOCASE, jid",
				new String[] { String.valueOf(AccountType.PREDEFINED.ordinal()), AccountType.PREDEFINED.name(), pattern, pattern });
	}

	/** The hub entry at the cursor's row, of a hub list or a conversation cursor. */
	public static HubContact readContact(Cursor cursor) {
		HubContact contact = new HubContact();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so any
		// cursor given here must carry every CONTACT_COLUMNS alias plus display_name.
		contact.setId(cursor.getLong(cursor.getColumnIndexOrThrow("contact_id")));
		contact.setType(ContactType.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
		contact.setAccountId(cursor.getLong(cursor.getColumnIndexOrThrow("account_id")));
		contact.setJid(cursor.getString(cursor.getColumnIndexOrThrow("jid")));
		contact.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		contact.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
		contact.setPresence(cursor.getInt(cursor.getColumnIndexOrThrow("presence")));
		contact.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
		contact.setLastMessage(cursor.getString(cursor.getColumnIndexOrThrow("last_message")));
		contact.setAvatar(cursor.getBlob(cursor.getColumnIndexOrThrow("avatar")));
		// A contact that was never read compares its messages with '' through IFNULL, so every
		// status-0 message counts as unread.
		contact.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread")));
		return contact;
	}

	/** The conversation (hub entry) of the contact with this JID, or null. */
	public static HubContact getConversation(SQLiteDatabase db, String bareJid) {
		// Matches the JID in any account. If several accounts hold that JID, LIMIT 1 returns only
		// one of them, and no order decides which.
		Cursor cursor = db.rawQuery("SELECT " + CONTACT_COLUMNS + " FROM " + TABLE + " c WHERE c.jid = ? LIMIT 1",
				new String[] { bareJid });
		try {
			// The HubContact is read out before the finally block closes the cursor.
			return cursor.moveToFirst() ? readContact(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Makes the account's contacts those of the roster, with their presence now; what else is
	 * stored of the remaining ones stays.
	 */
	public static void saveRoster(SQLiteDatabase db, XmppAccount account, XmppRoster roster) {
		// One transaction makes the updates, the inserts and the final delete take effect
		// together.
		db.beginTransaction();
		try {
			// For a roster of a and b, the delete becomes "account_id = ? AND jid NOT IN (?, ?)"
			// with the args {id, a, b}. An empty roster leaves "NOT IN ()", which SQLite accepts
			// and which then removes every contact of the account.
			StringBuilder kept = new StringBuilder("account_id = ? AND jid NOT IN (");
			String[] args = new String[roster.getCount() + 1];
			args[0] = String.valueOf(account.getId());
			for (int i = 0; i < roster.getCount(); i++) {
				args[i + 1] = roster.getContact(i).getJid();
				kept.append(i == 0 ? "?" : ", ?");
				// Presence and status come from the roster's own presence for that JID.
				XmppPresence presence = roster.createPresence(args[i + 1]);
				ContentValues values = new ContentValues();
				values.put("name", roster.getContact(i).getName());
				values.put("presence", presence.getPresence());
				values.put("status", presence.getStatus());
				// Inserts the row when the contact is new. The same JID in args also feeds the NOT
				// IN list.
				save(db, account, args[i + 1], values);
			}
			db.delete(TABLE, kept.append(")").toString(), args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void saveContact(SQLiteDatabase db, XmppAccount account, XmppContact contact) {
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		save(db, account, contact.getJid().getBareJid(), values);
	}

	/** Updates the contact's row, or adds it when there is none. */
	private static void save(SQLiteDatabase db, XmppAccount account, String jid, ContentValues values) {
		// update returns the number of rows it changed, and 0 means no row exists yet. In that
		// case the key columns are added to values, which changes the caller's object, and the row
		// is inserted; the other columns of the new row take their table defaults.
		if (db.update(TABLE, values, CONTACT, contact(account, jid)) == 0) {
			values.put("account_id", account.getId());
			values.put("jid", jid);
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * Returns the number of rows deleted: 0 when the contact was not stored, and otherwise 1
	 * because of the unique key.
	 */
	public static int deleteContact(SQLiteDatabase db, XmppAccount account, String jid) {
		return db.delete(TABLE, CONTACT, contact(account, jid));
	}

	public static void savePresence(SQLiteDatabase db, XmppAccount account, XmppPresence presence) {
		ContentValues values = new ContentValues();
		values.put("presence", presence.getPresence());
		values.put("status", presence.getStatus());
		// The presence of a roster contact may come before the roster is saved.
		save(db, account, presence.getBareJid(), values);
	}

	/** The account's contacts have no known presence while it is not connected. */
	public static void clearAccount(SQLiteDatabase db, XmppAccount account) {
		ContentValues values = new ContentValues();
		// -1 is also the column's default.
		values.put("presence", -1);
		values.putNull("status");
		db.update(TABLE, values, "account_id = ?", new String[] { String.valueOf(account.getId()) });
	}

	/** Whether the contact's vCard has been fetched since it was added. */
	public static boolean isAvatarUpToDate(SQLiteDatabase db, XmppAccount account, String jid) {
		// avatar_hash stays null until saveVCard runs, and saveVCard stores "" even when the vCard
		// has no hash. A missing row also gives null, and so false.
		return avatarHash(db, account, jid) != null;
	}

	/** Whether hash differs from the stored avatar hash, or none is stored. */
	public static boolean avatarChanged(SQLiteDatabase db, XmppAccount account, String jid, String hash) {
		String stored = avatarHash(db, account, jid);
		// A null hash is compared as "", the form saveVCard stores. For example, a stored "" with
		// a null hash gives false, and a stored null always gives true.
		return stored == null || !stored.equals(hash == null ? "" : hash);
	}

	private static String avatarHash(SQLiteDatabase db, XmppAccount account, String jid) {
		Cursor cursor = db.query(TABLE, new String[] { "avatar_hash" }, CONTACT, contact(account, jid), null, null, null);
		try {
			// Gives null both when there is no row and when a row's hash has never been set.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static void saveVCard(SQLiteDatabase db, XmppAccount account, String jid, VCard vCard) {
		ContentValues values = new ContentValues();
		values.put("avatar", vCard.getAvatarData());
		// Storing "" keeps "fetched, but no hash" apart from null, which isAvatarUpToDate reads as
		// not fetched yet.
		values.put("avatar_hash", vCard.getAvatarHash() == null ? "" : vCard.getAvatarHash());
		// Only updates: when the contact has no row, nothing is stored.
		db.update(TABLE, values, CONTACT, contact(account, jid));
	}

	/** Deletes the messages with the account's contacts, then the contacts. */
	public static void deleteChatHistory(SQLiteDatabase db, long accountId) {
		String[] args = { String.valueOf(accountId) };
		// The messages go first, because the EXISTS test finds their addresses through the contact
		// rows that the next delete removes. Both address forms are matched, as in MESSAGES_OF_C.
		db.delete("xmpp_messages", "EXISTS (SELECT 1 FROM " + TABLE + " c WHERE c.account_id = ?"
				+ " AND xmpp_messages.address IN (c.jid, 'xmpp:' || c.jid))", args);
		db.delete(TABLE, "account_id = ?", args);
	}
}
