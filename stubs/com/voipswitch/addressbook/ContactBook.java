package com.voipswitch.addressbook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.voipswitch.contacts.PhoneNumber;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's address book, doing its work on Android's own (ContactsContract,
 * through the ContentResolver): the contacts by name with their numbers (phone numbers by type,
 * SIP addresses as type 1 (a SipUri), Jabber addresses as type 5), lookup by address, photos and
 * delete.
 */
public class ContactBook {
	private static final String[] CONTACT_COLUMNS = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID };
	private static final String[] NUMBER_COLUMNS = { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA5, Data.IS_PRIMARY };
	private static final String NUMBER_KINDS = Data.MIMETYPE + " IN (?, ?, ?)";

	private final ContentResolver resolver;

	public ContactBook(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/** Every contact of the book, ordered by name. */
	public Contact[] getContacts() {
		return load(null, null);
	}

	public Contact getContact(long id) {
		Contact[] found = load(Contacts._ID + " = ?", new String[] { String.valueOf(id) });
		return found.length > 0 ? found[0] : null;
	}

	/**
	 * The contact holding the address, its user part compared without case and, for a phone
	 * number, without its formatting. With none: null when existingOnly, else a contact with id -1
	 * holding just this address.
	 */
	public Contact getContact(Uri uri, boolean existingOnly) {
		String user = normalize(uri.getUserName());
		for (Contact contact : getContacts()) {
			for (PhoneNumber number : contact.getNumbers()) {
				if (user.equalsIgnoreCase(number.getUri().getUserName())) {
					return contact;
				}
			}
		}
		return existingOnly ? null : new Contact(-1, null, -1, Collections.singletonList(new PhoneNumber(-1, uri)), null);
	}

	/** The contact's photo, null when it has none. */
	public Bitmap loadPhoto(com.voipswitch.contacts.Contact contact) {
		Cursor cursor = resolver.query(ContentUris.withAppendedId(Data.CONTENT_URI, contact.getPhotoId()),
				new String[] { Photo.PHOTO }, null, null, null);
		try {
			byte[] bytes = cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
			return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Removes the contact from the address book; false when nothing was removed. */
	public boolean deleteContact(com.voipswitch.contacts.Contact contact) {
		return resolver.delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getId()), null, null) > 0;
	}

	private Contact[] load(String selection, String[] args) {
		Map<Long, List<PhoneNumber>> numbers = new HashMap<Long, List<PhoneNumber>>();
		Map<Long, PhoneNumber> primaries = new HashMap<Long, PhoneNumber>();
		Cursor cursor = resolver.query(Data.CONTENT_URI, NUMBER_COLUMNS, NUMBER_KINDS,
				new String[] { Phone.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE }, Data._ID);
		List<Contact> contacts = new ArrayList<Contact>();
		if (cursor == null) {
			return new Contact[0];
		}
		try {
			while (cursor.moveToNext()) {
				PhoneNumber number = cursor.isNull(2) ? null : toNumber(cursor);
				if (number != null) {
					Long id = cursor.getLong(0);
					if (!numbers.containsKey(id)) {
						numbers.put(id, new ArrayList<PhoneNumber>());
					}
					numbers.get(id).add(number);
					if (cursor.getInt(5) != 0) {
						primaries.put(id, number);
					}
				}
			}
			cursor.close();
			cursor = resolver.query(Contacts.CONTENT_URI, CONTACT_COLUMNS, selection, args,
					Contacts.DISPLAY_NAME + " COLLATE NOCASE");
			while (cursor.moveToNext()) {
				Long id = cursor.getLong(0);
				List<PhoneNumber> own = numbers.get(id);
				contacts.add(new Contact(id, cursor.getString(1), cursor.isNull(2) ? -1 : cursor.getLong(2),
						own == null ? new ArrayList<PhoneNumber>() : own, primaries.get(id)));
			}
		} finally {
			cursor.close();
		}
		return contacts.toArray(new Contact[contacts.size()]);
	}

	private static PhoneNumber toNumber(Cursor cursor) {
		String kind = cursor.getString(1);
		String value = cursor.getString(2);
		if (SipAddress.CONTENT_ITEM_TYPE.equals(kind)) {
			return new PhoneNumber(1, SipUri.parse(value));
		}
		if (Im.CONTENT_ITEM_TYPE.equals(kind)) {
			return cursor.getInt(4) == Im.PROTOCOL_JABBER ? new PhoneNumber(5, Uri.parse(value, new Uri())) : null;
		}
		int type;
		switch (cursor.getInt(3)) {
		case Phone.TYPE_HOME:
			type = 2;
			break;
		case Phone.TYPE_MOBILE:
			type = 3;
			break;
		case Phone.TYPE_WORK:
			type = 4;
			break;
		default:
			type = -1;
		}
		return new PhoneNumber(type, new Uri(normalize(value), null, null, null));
	}

	/** A phone number without its spaces, dashes, dots and brackets; any other text as it is. */
	private static String normalize(String user) {
		return user != null && user.matches("[+\\d\\s().-]+") ? user.replaceAll("[\\s().-]", "") : String.valueOf(user);
	}
}
