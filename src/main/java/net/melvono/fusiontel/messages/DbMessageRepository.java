/*
 * Stores chat messages in one SQLite table per subclass, which supplies the table name, the
 * repository type and the address prefix. An address may be saved with or without its "prefix:"
 * form, so lookups and deletes by address match both forms, which removePrefix and addPrefix
 * build. insert and update write the same columns, query reads rows back oldest first through
 * readMessage, and getThreads merges rows per address into MessageThread objects. Dates are kept
 * as text in one fixed format so they parse back and sort correctly as strings.
 */
package net.melvono.fusiontel.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageThread;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public abstract class DbMessageRepository {
	/**
	 * readMessage reads these by index (0 id, 1 address, 2 body, 3 status, 4 date, 5 folder, 6
	 * conf_id), so the order here must match it.
	 */
	private final static String[] COLUMNS = {"id", "address", "body", "status", "date", "folder", "conf_id"};
	/**
	 * The fields are zero-padded and ordered from year down to second, so sorting the text column
	 * by "date asc" or "date desc" is also chronological; for example a day written 09 sorts
	 * before 10.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SQLiteDatabase database;
	protected DbMessageRepository() {
		database = VippieDatabaseHelper.getDatabase();
	}

	/**
	 * With prefix "sip", "sip:100" becomes "100"; a value without the prefix comes back unchanged.
	 */
	protected String removePrefix(String s) {
		String prefix = getPrefix() + ":";
		if (s.startsWith(prefix)) {
			return s.substring(prefix.length());
		}
		return s;
	}

	/**
	 * The inverse of removePrefix: "100" becomes "sip:100", while "sip:100" is kept as is, so the
	 * prefix is never doubled.
	 */
	protected String addPrefix(String s) {
		String prefix = getPrefix() + ":";
		if (!s.startsWith(prefix)) {
			return String.format("%s%s", prefix, s);
		}
		return s;
	}
	
	public ContactRecord insert(ContactRecord message) {
		ContentValues cv = new ContentValues();
		cv.put("address", message.getAddress());
		cv.put("body", message.getBody());
		cv.put("status", message.getStatus());
		cv.put("date", dateFormat.format(message.getDate()));
		cv.put("conf_id", message.getConfId());
		// The direction is used as an index into ChatMessage.FOLDERS, so it must lie within that
		// array or the lookup throws.
		cv.put("folder", ChatMessage.FOLDERS[message.getDirection()]);
		
		// SQLiteDatabase.insert returns -1 when the row is not written, and that -1 becomes the
		// id; MessageStore and XmppSendThread treat an id below 0 as not saved.
		long id = database.insert(getTableName(), null, cv);
		message.setId(id);
		
		return message;
	}
	
	public int update(ContactRecord message) {
		ContentValues cv = new ContentValues();
		cv.put("address", message.getAddress());
		cv.put("body", message.getBody());
		cv.put("status", message.getStatus());
		cv.put("date", dateFormat.format(message.getDate()));
		cv.put("conf_id", message.getConfId());
		cv.put("folder", ChatMessage.FOLDERS[message.getDirection()]);
		
		// Matches on id only and returns the number of rows changed, which is 0 when the id is not
		// stored.
		return database.update(getTableName(), cv, "id = ?", new String[] {String.valueOf(message.getId())});
	}
	
	public ContactRecord getById(long id) {
		Vector messages = query("id = ?", new String[] {String.valueOf(id)});
		// Any count other than one, including none, gives null.
		if (messages.size() == 1) {
			return (ContactRecord) messages.get(0);
		}
		else {
			return null;
		}
	}
	
	public Vector findByAddress(String address) {
		String where = String.format("%s = ? OR %s = ?", "address", "address");
		// Both forms are searched, so "sip:100" and "100" each find rows stored as either "100" or
		// "sip:100".
		String[] whereArgs = {removePrefix(address), addPrefix(address)};
		return query(where, whereArgs);
	}
	
	public void deleteById(long id) {
		String clause = "id = ?";
		String[] whereArgs = {String.valueOf(id)};
		database.delete(getTableName(), clause, whereArgs);
	}
	
	public void deleteByAddress(String address) {
		// A null address deletes nothing.
		if (address != null) {
			String where = String.format("%s = ? OR %s = ?", "address", "address");
			String[] whereArgs = {removePrefix(address), addPrefix(address)};
			database.delete(getTableName(), where, whereArgs);
		}
	}
	
	public Vector getThreads() {
		long timeInMillis = System.currentTimeMillis();
		
		// Grouping by address gives one row per stored address string, but "100" and "sip:100"
		// still arrive as separate rows; the loop below merges them.
		Cursor c = database.query(true, getTableName(), COLUMNS, null, null, "address", null, "date desc", null);
		Vector messages = new Vector(c.getCount());
		Set listed = new HashSet();
		
		while (c.moveToNext()) {
			String address = c.getString(1);
			// Rows with a null address are skipped, and so is the other form (with or without the
			// prefix) of an address already listed, whose messages findByAddress has joined. The
			// result can therefore be shorter than getCount().
			if (address != null && listed.add(removePrefix(address))) {
				// Loads the whole conversation for both address forms, oldest first.
				Vector threadMessages = findByAddress(address);
				
				MessageThread thread = new MessageThread(threadMessages, getRepoType());
				// The contact is looked up with the address as stored in the first row that listed
				// it.
				thread.setContact(VippieApplication.getContactManager().findContact(address, true));
				messages.add(thread);
			}
		}
		
		c.close();
		
		Logger.info("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - timeInMillis) + "ms");
		
		return messages;
	}

	/**
	 * This is the shared select behind getById and findByAddress; every row becomes a ChatMessage
	 * through readMessage.
	 */
	private Vector query(String where, String[] whereArgs) {
		long timeInMillis = System.currentTimeMillis();
		Cursor c = database.query(true, getTableName(), COLUMNS, where, whereArgs, null, null, "date asc", null);
		Vector messages = new Vector(c.getCount());
		while (c.moveToNext()) {
			messages.add(readMessage(c));
		}
		c.close();
		
		Logger.debug(String.format("DbMessageRepository: fetching %s : %s - %d ms", where, Arrays.toString(whereArgs),System.currentTimeMillis()-timeInMillis) );
		return messages;
	}

	/** id, address, body, status, date, folder, conf_id */
	private ContactRecord readMessage(Cursor c) {
		Date date = null;
		try {
			// A date text that does not parse is only logged, and the message is still returned
			// with a null date.
			date = dateFormat.parse(c.getString(4));
		} catch (ParseException e) {
			Logger.info(e);
		}
		// The argument order differs from the column order: status (3) comes after the date, and
		// folder (5) and conf_id (6) come last.
		return new ChatMessage(
				c.getLong(0), getRepoType(), c.getString(1), c.getString(2),
				date, c.getInt(3), c.getString(5),c.getInt(6));
				
	}

	protected abstract String  getTableName(); 
	
	protected abstract int  getRepoType(); 

	protected abstract String getPrefix();
}
