/*
 * Reads and changes one contact's conversation. queryConversation mixes message rows with
 * generated day-separator rows, saveConversation sets the read_date that ChatDatabase's unread
 * count compares with, and the delete methods remove messages by id or by contact address.
 */
package net.melvono.fusiontel.service.chat.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.voipswitch.messaging.ContactRecord;

import net.melvono.fusiontel.service.chat.HubContact;

/**
 * Static helpers over one hub contact's conversation in the "xmpp_messages" table.
 */
public class ConversationDao {

	/**
	 * The contact's messages oldest first, each day's led by a separator row (TimeSeparator holds
	 * its day); every row also carries the contact's columns.
	 */
	public static Cursor queryConversation(SQLiteDatabase db, HubContact contact) {
		// Both halves of the union share this FROM clause, so its two arguments, the account id
		// and the JID, are passed twice.
		String from = ", " + ChatDatabase.CONTACT_COLUMNS + " FROM xmpp_messages m, " + ChatDatabase.TABLE
				+ " c WHERE c.account_id = ? AND c.jid = ? AND m.address IN (c.jid, 'xmpp:' || c.jid)";
		String account = String.valueOf(contact.getAccountId());
		// Each day gets one separator row with minus the day's lowest message id as _id, the start
		// of the day as MessageDate, and the day (the date's first ten characters) as
		// TimeSeparator. For example, messages 7 and 9 on one day give a single separator with _id
		// -7. Sorting on TimeSeparator IS NULL places a separator before a message stamped exactly
		// at midnight.
		return db.rawQuery("SELECT * FROM (SELECT m.id AS _id, m.id AS MessageId, m.address AS MessageAddress,"
				+ " m.body AS MessageBody, m.status AS MessageStatus, m.date AS MessageDate, m.folder AS MessageFolder,"
				+ " NULL AS TimeSeparator" + from + " UNION ALL SELECT -MIN(m.id), -MIN(m.id), NULL, NULL, 0,"
				+ " substr(m.date, 1, 10) || ' 00:00:00', NULL, substr(m.date, 1, 10)" + from
				+ " GROUP BY substr(m.date, 1, 10)) ORDER BY MessageDate, TimeSeparator IS NULL, MessageId",
				new String[] { account, contact.getJid(), account, contact.getJid() });
	}

	/** Marks the conversation read now. */
	public static void saveConversation(SQLiteDatabase db, HubContact contact) {
		ContentValues values = new ContentValues();
		// A fixed-width text form, so comparing it as text with message dates in the same form
		// follows time order. The time uses the device's default time zone.
		values.put("read_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		db.update(ChatDatabase.TABLE, values, "account_id = ? AND jid = ?",
				new String[] { String.valueOf(contact.getAccountId()), contact.getJid() });
	}

	public static int removeMessage(SQLiteDatabase db, ContactRecord message) {
		return db.delete("xmpp_messages", "id = ?", new String[] { String.valueOf(message.getId()) });
	}

	public static int deleteMessageThread(SQLiteDatabase db, HubContact contact) {
		// Matches the JID with and without the "xmpp:" prefix, in every account.
		return db.delete("xmpp_messages", "address IN (?, ?)", new String[] { contact.getJid(), "xmpp:" + contact.getJid() });
	}
}
