/*
 * A single shared instance around one ContactBook on the application's content resolver. Photos
 * are cached in one map guarded by the instance's lock. getPhoto loads on the calling thread,
 * while loadAvatar posts the load to a background looper made on first need and reports through
 * the ImageCallback. resetInstance quits that looper and drops the instance, so the next
 * getInstance starts with an empty cache.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;
import android.os.Handler;

import com.voipswitch.addressbook.Contact;
import com.voipswitch.addressbook.ContactBook;
import com.voipswitch.util.Logger;
import com.voipswitch.util.Uri;

import java.util.HashMap;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.util.HandlerThreadHolder;
import net.melvono.fusiontel.util.ImageCallback;

/**
 * The app's contacts: lookups in the address book by address, contact photos (loaded off the UI
 * thread on request, and cached by photo id) and delete.
 */
public class ContactsRepository {

	private static ContactsRepository instance;

	private final ContactBook contactBook;

	/** Loaded photos by photo id; a contact whose photo failed to load maps to null. */
	private final HashMap<Long, Bitmap> photos = new HashMap<Long, Bitmap>();

	/**
	 * Made on the first loadAvatar miss; resetInstance quits its looper.
	 */
	private Handler loader;

	private ContactsRepository() {
		contactBook = new ContactBook(VippieApplication.getAppContext().getContentResolver());
	}

	/**
	 * Synchronized, so two threads asking first get the same instance.
	 */
	public static synchronized ContactsRepository getInstance() {
		if (instance == null) {
			instance = new ContactsRepository();
		}
		return instance;
	}

	/** Drops the instance, so the next one reads the address book of the running application. */
	public static synchronized void resetInstance() {
		if (instance != null && instance.loader != null) {
			// Quitting the looper drops any loads posted but not yet run.
			instance.loader.getLooper().quit();
		}
		instance = null;
	}

	public ContactBook getContactBook() {
		return contactBook;
	}

	public com.voipswitch.contacts.Contact getContact(long id) {
		return contactBook.getContact(id);
	}

	/**
	 * The contact holding the address (a number, SIP or XMPP address); with none, null when
	 * existingOnly, else a contact with id -1 for the address alone.
	 */
	public Contact findContact(String uri, boolean existingOnly) {
		return contactBook.getContact(Uri.parse(uri, new Uri()), existingOnly);
	}

	public Contact findByNumber(String number, boolean existingOnly) {
		// Same lookup as findContact; the kind of address makes no difference here.
		return findContact(number, existingOnly);
	}

	public Contact findBySipUri(String sipUri, boolean existingOnly) {
		return findContact(sipUri, existingOnly);
	}

	public boolean deleteContact(com.voipswitch.contacts.Contact contact) {
		return contactBook.deleteContact(contact);
	}

	/**
	 * The contact's photo if it is cached. Otherwise null, and the photo is loaded off the UI
	 * thread and handed to callback with the photo id as its Long imageRef (null bitmap when there
	 * is none). Contacts without a photo get null and no call.
	 */
	public Bitmap loadAvatar(final com.voipswitch.contacts.Contact contact, final ImageCallback callback) {
		final Long photoId = contact.getPhotoId();
		synchronized (this) {
			// A negative id means no photo; photos.get then gives null, since getPhoto never
			// stores negative ids. A cached null goes on to the load below, where getPhoto answers
			// from the cache, so the callback gets null and no second load is made.
			if (photoId < 0 || photos.get(photoId) != null) {
				return photos.get(photoId);
			}
			if (loader == null) {
				// Created under the lock, so only one loader thread is made.
				loader = new Handler(new HandlerThreadHolder().getLooper());
			}
		}
		// Posted outside the lock. For example, photo id 42 not yet cached returns null now; the
		// loader thread then loads it, stores it under 42 and calls onBitmapLoaded(42, bitmap), so
		// the next call returns it from the cache.
		loader.post(new Runnable() {
			public void run() {
				callback.onBitmapLoaded(photoId, getPhoto(contact, null));
			}
		});
		return null;
	}

	/** The contact's photo, loaded now when not cached; dflt when it has none. */
	public Bitmap getPhoto(com.voipswitch.contacts.Contact contact, Bitmap dflt) {
		Long photoId = contact.getPhotoId();
		if (photoId < 0) {
			return dflt;
		}
		synchronized (this) {
			if (photos.containsKey(photoId)) {
				return photos.get(photoId) != null ? photos.get(photoId) : dflt;
			}
		}
		// Loaded outside the lock, so a slow load does not hold up other lookups; two callers that
		// miss together may both load, and the later store wins.
		Bitmap photo = null;
		try {
			photo = contactBook.loadPhoto(contact);
		} catch (Exception e) {
			Logger.error("ContactsRepository error loading photo: " + e);
		}
		synchronized (this) {
			// A failed load is stored as null, so it is not tried again until the instance is
			// reset.
			photos.put(photoId, photo);
		}
		return photo != null ? photo : dflt;
	}

	/** The photo of the contact holding the address, loaded now when not cached; null if none. */
	public Bitmap getAvatar(String uri, boolean existingOnly) {
		Contact contact = findContact(uri, existingOnly);
		return contact == null ? null : getPhoto(contact, null);
	}
}
