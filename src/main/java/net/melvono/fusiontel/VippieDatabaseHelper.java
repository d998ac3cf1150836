/*
 * Owns the app's SQLite database "data": init opens one writable connection and keeps it in a
 * static field that getDatabase returns and closeDatabase closes. A new install runs createTables;
 * an upgrade from below version 10 drops and recreates every table, while upgrades from 10 on run
 * the version steps of applyUpgrades inside one transaction. If any step throws, the transaction
 * ends without success and the tables are recreated, losing their data. For example, going from 12
 * to 15 adds the account and chat tables, checks messages for conf_id and turns the bluetooth
 * setting off.
 */
package net.melvono.fusiontel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.settings.SettingsEditor;

public class VippieDatabaseHelper extends SQLiteOpenHelper
{

	private final static String DB_NAME = "data";

	/**
	 * <p>
	 * Database version. Increment it each time table structure is changed.
	 * </p>
	 */
	private final static int DB_VERSION = 15;

	/**
	 * Null until init succeeds and again after closeDatabase; getDatabase returns it as is.
	 */
	private static SQLiteDatabase s_db;

	private VippieDatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createTables(db);
	}

	/** {@inheritDoc} */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.info(String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion));

		boolean recreate = false;

		// Versions below 10 skip the stepwise path and are recreated.
		if (oldVersion < 10)
		{
			recreate = true;
		}
		else
		{
			try
			{
				// applyUpgrades runs inside this transaction so that a failing step leaves none of
				// its schema changes committed.
				db.beginTransaction();
				applyUpgrades(db, oldVersion, newVersion);
				db.setTransactionSuccessful();
				Logger.info("VippieDatabase - onUpgrade successful!");
			}
			catch (Exception e)
			{
				Logger.error("VippieDatabase - Error while upgrading database - recreate needed");
				recreate = true;
			}
			finally
			{
				// Ends the transaction only if one is open; without setTransactionSuccessful, the
				// upgrade work is not committed.
				if (db.inTransaction())
				{
					db.endTransaction();
				}
			}
		}

		if (recreate)
		{
			// Runs after the upgrade transaction has ended.
			recreateDatabase(db);
		}
	}

	/**
	 * Just recreates database without transactions
	 *
	 * @param db
	 */
	private void recreateDatabase(SQLiteDatabase db)
	{
		Logger.debug("VippieDatabase - recreating database");

		// Dropping first is needed because createTables uses plain CREATE TABLE for most tables
		// and would fail on existing ones.
		dropTables(db);
		createTables(db);
	}

	/**
	 * Associate database schema changes with version numbers here. For example
	 * if a table is added from version 1 to 2 add CREATE TABLE... statement
	 * here and migrate data!
	 *
	 * @param db
	 *            Database instance
	 * @param oldVersion
	 *            Old database version
	 * @param newVersion
	 *            New database version
	 */
	private void applyUpgrades(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.debug("VippieDatabase - applying database upgrades");

		// The step to 11 drops messages, so rows stored at version 10 are lost.
		if (oldVersion <= 10 && newVersion > 10)
		{
			Logger.verbose("Recreating messages table");

			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("CREATE TABLE messages ("
					+ "id integer primary key autoincrement, "
					+ "address text not null, "
					+ "body text, "
					+ "status text, "
					+ "date date text, "
					+ "folder text, "
					+ "conf_id integer);");
		}

		if (oldVersion <= 11 && newVersion > 11)
		{
			Logger.verbose("Creating xmpp messages table");

			// IF NOT EXISTS lets this step run even when the table is already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages ("
					+ "id integer primary key autoincrement, "
					+ "address text not null, "
					+ "body text, "
					+ "status text, "
					+ "date date text, "
					+ "folder text, "
					+ "conf_id integer);");
		}

		if (oldVersion <= 12 && newVersion > 12)
		{
			AccountDao.createTable(db);
			ChatDatabase.createTable(db);
		}

		// The step to 11 already makes messages with conf_id, so the column is added only where
		// the table lacks it.
		if (oldVersion > 10 && oldVersion <= 13 && newVersion > 13)
		{
			// LIMIT 0 returns no rows, but the cursor still lists the table's columns;
			// getColumnIndex gives -1 for a missing one.
			Cursor columns = db.rawQuery("SELECT * FROM messages LIMIT 0", null);
			boolean hasConfId = columns.getColumnIndex("conf_id") >= 0;
			columns.close();
			if (!hasConfId)
			{
				db.execSQL("ALTER TABLE messages ADD conf_id integer");
			}
		}

		if (oldVersion <= 14 && newVersion > 14)
		{
			// This step writes app settings, not the database, so a rollback does not undo it; it
			// needs the VippieApplication instance during the upgrade.
			SettingsEditor editor = VippieApplication.getInstance().getSettingsEditor();
			editor.putBoolean("settings_key_bluetooth", false);
			editor.commit();
		}
	}

	/**
	 * Initialize an SqlLite database if not already initialized.
	 */
	public static void init(Context context)
	{

		// Only the first call creates the helper, so later contexts are ignored;
		// getWritableDatabase triggers onCreate or onUpgrade when needed.
		if (s_db == null)
		{
			VippieDatabaseHelper helper = new VippieDatabaseHelper(context);
			s_db = helper.getWritableDatabase();
		}

	}

	public static SQLiteDatabase getDatabase()
	{
		return s_db;
	}

	/**
	 * Close database.
	 */
	public static void closeDatabase()
	{

		if (s_db != null)
		{
			// Setting s_db to null lets a later init open the database again.
			s_db.close();
			s_db = null;
		}

	}

	/**
	 * Creates database table.
	 */
	private void createTables(SQLiteDatabase db)
	{

		// The schema here must equal the result of all applyUpgrades steps, since fresh installs
		// never run them.
		db.execSQL("CREATE TABLE contacts ("
				+ "key text not null, "
				+ "sip_number text, "
				+ "sip_login text"
				+ ");");

		db.execSQL("CREATE TABLE calllog ("
				+ "id integer primary key autoincrement, "
				+ "number text not null, "
				+ "type integer, "
				+ "duration integer, "
				+ "date text);");

		db.execSQL("CREATE TABLE messages ("
				+ "id integer primary key autoincrement, "
				+ "address text not null, "
				+ "body text, "
				+ "status text, "
				+ "date date text, "
				+ "folder text, "
				+ "conf_id integer);");

		// messages and xmpp_messages share the same columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages ("
				+ "id integer primary key autoincrement, "
				+ "address text not null, "
				+ "body text, "
				+ "status text, "
				+ "date date text, "
				+ "folder text, "
				+ "conf_id integer);");

		AccountDao.createTable(db);
		ChatDatabase.createTable(db);
	}

	private void dropTables(SQLiteDatabase db)
	{
		// IF EXISTS lets the drops run on a partly created schema.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS calllog");
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("DROP TABLE IF EXISTS xmpp_messages");
		AccountDao.dropTable(db);
		ChatDatabase.dropTable(db);
	}
}
