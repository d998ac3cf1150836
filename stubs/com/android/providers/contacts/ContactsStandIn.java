package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the device's contacts provider under ContactsContract's authority, which the host
 * registers where there is no device (Robolectric): a plain store in an in-memory SQLite database
 * holding what is put in. One contact per raw contact (the same id); data rows by raw contact;
 * a contact's display name, photo id and has-phone-number come from its data rows. Deleting a
 * contact deletes its raw contact and data. Each change is announced on the authority.
 */
public class ContactsStandIn extends ContentProvider {
	private static final String[] TABLES = { "raw_contacts", "contacts", "data" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i], 2 * i);
			MATCHER.addURI(ContactsContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
		}
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		StringBuilder data = new StringBuilder("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
				+ " is_super_primary INTEGER DEFAULT 0");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		}
		db.execSQL(data.append(')').toString());
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE VIEW data AS SELECT *, raw_contact_id AS contact_id FROM data_rows");
		db.execSQL("CREATE VIEW contacts AS SELECT _id,"
				+ " (SELECT data1 FROM data_rows WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
				+ " (SELECT _id FROM data_rows WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data_rows WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM raw_contacts r");
		return true;
	}

	/** The table or view a uri names. */
	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return TABLES[match / 2];
	}

	/** The selection, narrowed to the row a row's uri names. */
	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) % 2 == 0) {
			return selection;
		}
		String row = "_id = " + ContentUris.parseId(uri);
		return selection == null ? row : row + " AND (" + selection + ")";
	}

	/** The ids of the rows that uri and selection name, as SQL. */
	private static String ids(Uri uri, String selection) {
		String where = where(uri, selection);
		return "(SELECT _id FROM " + table(uri) + (where == null ? "" : " WHERE " + where) + ")";
	}

	/** Data rows are stored in data_rows, contacts as raw contacts. */
	private static String store(Uri uri) {
		return table(uri).equals("data") ? "data_rows" : "raw_contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An insert on the contacts uri creates a raw contact here, whereas the platform's
		// contacts provider refuses inserts on contacts because it builds them from raw contacts
		// itself.
		long id = db.insertOrThrow(store(uri), "_id", values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String ids = ids(uri, selection);
		if (store(uri).equals("raw_contacts")) {
			db.delete("data_rows", "raw_contact_id IN " + ids, args);
		}
		int count = db.delete(store(uri), "_id IN " + ids, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update(store(uri), values, "_id IN " + ids(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, while the platform's contacts provider answers each of its URIs with a
		// MIME type.
		return null;
	}
}
