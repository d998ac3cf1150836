/*
 * Static SQLite access for the account table, which holds one XMPP account per row keyed by _id.
 * Writers turn an XmppAccount into ContentValues via toContentValues, and readers rebuild accounts
 * column by column in readAccount. Several methods catch failures and return a fallback value such
 * as -1, null, false, 0 or an empty list. checkOpen throws before any work starts, so its failure
 * reaches the caller.
 */
package net.melvono.fusiontel.service.chat.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.channels.IllegalSelectorException;
import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import com.voipswitch.util.Logger;

public class AccountDao {

	public static void createTable(SQLiteDatabase dbh) {

		// IF NOT EXISTS makes a repeated call leave an existing table and its rows untouched.
		dbh.execSQL("CREATE TABLE IF NOT EXISTS account ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account_type INTEGER"
				+ ", login TEXT"
				+ ", passwd TEXT"
				+ ", host TEXT"
				+ ", port INTEGER"
				+ ", presence INTEGER"
				+ ", presence_text TEXT"
				+ ", service_name TEXT"
				+ ", token TEXT"
				+ ", expiration_time INTEGER"
				+ ",avatar BLOB"
				+ ", name TEXT"
				+ ", ssl_enabled INTEGER"
                + ")");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS account;");
	}

	public static long insertAccount(SQLiteDatabase db, XmppAccount account) {
		ContentValues values;
		// Stays -1 if toContentValues or insert throws; SQLiteDatabase.insert also returns -1 on
		// its own failure.
		long id = -1;

		checkOpen(db);
		try {
			values = account.toContentValues();
			id = db.insert("account", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public static int deleteAccount(SQLiteDatabase db, XmppAccount account) {
		checkOpen(db);

		// Returns the number of rows deleted by id, which is 0 when no row has that id.
		return db.delete("account", "_id = ?",
				new String[] { String.valueOf(account.getId()) });
	}

	public static List<XmppAccount> getAllAccounts(SQLiteDatabase db) {
		Cursor cur = null;
		List<XmppAccount> accounts = new ArrayList<XmppAccount>();

		if (db == null) {
			// A null db throws here instead of returning an empty list.
			throw new IllegalSelectorException();
		}

		try {
			cur = db.rawQuery("SELECT * FROM account;", null);

			while (cur.moveToNext()) {
				accounts.add(readAccount(cur));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly filled list is emptied, so callers get either every
			// account or none.
			accounts.clear();
		} finally {
			closeCursor(cur);
		}
		return accounts;
	}

	/**
	 * Unlike the writers, this does not call checkOpen. A closed or null db fails inside the try
	 * and yields null.
	 */
	public static XmppAccount getAccountById(SQLiteDatabase db, long id) {
		Cursor cur = null;
		XmppAccount res = null;

		try {
			cur = db.query("account", null, "_id = ?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (cur != null) {
				if (cur.moveToNext()) {
					res = readAccount(cur);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		} finally {
			closeCursor(cur);
		}

		return res;
	}

	private static void checkOpen(SQLiteDatabase db) {
		if (db == null || !db.isOpen()) {
			throw new java.lang.IllegalStateException(
					"AccountDAO: sanity check failed!");
		}
	}

	public static XmppAccount readAccount(Cursor cur) {
		long _id = cur.getLong(cur.getColumnIndex("_id"));
		String host = cur.getString(cur.getColumnIndex("host"));
		int port = cur.getInt(cur.getColumnIndex("port"));
		String serviceName = cur.getString(cur.getColumnIndex("service_name"));
		String login = cur.getString(cur.getColumnIndex("login"));

		String password = cur.getString(cur.getColumnIndex("passwd"));
		int presence = cur.getInt(cur.getColumnIndex("presence"));
		String presText = cur.getString(cur.getColumnIndex("presence_text"));
		String token = cur.getString(cur.getColumnIndex("token"));
		long expirTime = cur.getLong(cur.getColumnIndex("expiration_time"));
		byte[] avatar = cur.getBlob(cur.getColumnIndex("avatar"));
		int accountTypeData = cur.getInt(cur.getColumnIndex("account_type"));
		AccountType type = AccountType.fromInt(accountTypeData);
        String name = cur.getString(cur.getColumnIndex("name"));
        int ssl_enabled = cur.getInt(cur.getColumnIndex("ssl_enabled"));

		XmppAccount res = null;

		res = new XmppAccount();
		res.setId(_id);
		res.setHost(host);
		res.setPort(port);
		res.setLogin(login);
		res.setPassword(password);
		res.setServiceName(serviceName);
		res.setPresence(presence);
		res.setPresenceText(presText);
		res.setExpirationTime(expirTime);
		res.setToken(token);
		// Every account read back is marked enabled; no column is read for this flag.
		res.setEnabled(true);
		res.setAvatar(avatar);
        res.setAccountType(type);
        res.setName(name);
        // Only the stored value 1 maps to true. Zero, NULL (read as 0) or any other number gives
        // false.
        res.setSslEnabled(ssl_enabled==1 ? true : false);
        return res;
	}

	public static boolean accountExists(SQLiteDatabase db, XmppAccount account) {
		// Starts true and is set false on zero matching rows or on any failure, so a failed query
		// reads as "does not exist".
		boolean exist = true;
		Cursor cur = null;
		try {
			// Matches on login and host together, ignoring _id. For example, the same login on two
			// hosts counts as two accounts.
			cur = db.rawQuery(" SELECT *"
					+ "  FROM account a"
					+ "  WHERE a.login = ? AND a.host = ?",
					new String[] { account.getLogin(), account.getHost() });

			if (cur.getCount() <= 0) {
				exist = false;
			}
		} catch (Exception e) {
			Logger.debugError("exist() failed!", e);
			exist = false;
		} finally {
			closeCursor(cur);
		}
		return exist;
	}

	public static boolean updateAccount(SQLiteDatabase db, XmppAccount acc) {
		// True only if at least one row with this id was changed; an exception leaves it false.
		boolean res = false;
		try {
			ContentValues values = acc.toContentValues();
			if (db.update("account", values, "_id = ?",
					new String[] { String.valueOf(acc.getId()) }) > 0) {
				res = true;
			}
		} catch (Exception e) {
			Logger.debugError("Updating account failed!", e);
		}
        return res;
	}

	public static void updatePresence(SQLiteDatabase db,
			XmppAccount account, int presence, String presText) {
		checkOpen(db);
		try {
			ContentValues values = new ContentValues();
			values.put("presence", Integer.valueOf(presence));
			values.put("presence_text", presText);
			int rowsAffected = db.update("account", values, "_id = ?",
					new String[] { String.valueOf(account.getId()) });
			Logger.debug("Presence update: " + rowsAffected + "rows affected!");
		} catch (Exception e) {
			Logger.debugError("updating presence failed!", e);
		}
	}

	public static void updateAvatar(SQLiteDatabase db, XmppAccount account,
			String fromJid, VCard vCard) {
		checkOpen(db);
		try {
			int ind = fromJid.indexOf("@");
			String login = fromJid.substring(0, ind);
			String host = fromJid.substring(ind + 1);
			ContentValues values = new ContentValues();
			values.put("avatar", vCard.getAvatarData());
			// The row is changed only when id, login and host all match, so a vCard from another
			// JID leaves the avatar as it is.
			db.update("account", values,
					"_id = ? AND login = ? AND host = ?", new String[] {
							String.valueOf(account.getId()), login, host });
		} catch (Exception e) {
			Logger.error("vCard update failed! Reason: " + e.getMessage());
		}
	}

	public static int countAccounts(SQLiteDatabase db) {
		Cursor cur = null;
		int count = 0;
		try {
			cur = db.rawQuery("SELECT * FROM account", null);
			// Counts by loading every row and reading the cursor size; any failure leaves the
			// count at 0.
			count = cur.getCount();
		} catch (Exception e) {
			Logger.debugError("getting accounts count failed!", e);
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	private static void closeCursor(Cursor cur) {
		if(cur!= null){
			cur.close();
		}
	}

    public static XmppAccount getAccountByType(SQLiteDatabase db, AccountType type) {
        Cursor cursor = null;
        try {
            // Matches the stored integer against the enum's ordinal, while readAccount decodes it
            // with AccountType.fromInt. Both depend on these numbers agreeing.
            cursor = db.query("account", null, "account_type = ?",
                    new String[] { String.valueOf(type.ordinal()) }, null, null, null);
            // Only the first matching row is returned. No catch is present, so query errors reach
            // the caller, but the finally block still closes the cursor.
            if (cursor.moveToNext()) {
               return readAccount(cursor);
            } else {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }

    }
}
