/*
 * Finds the contact for a URI, asks the contacts repository for its avatar, and hands the bitmap
 * to a subclass on the thread of the given handler. run calls retrieve on the background thread. A
 * bitmap that the repository returns at once is delivered directly. Otherwise the result can only
 * arrive through onBitmapLoaded, since this object is passed as the image callback. applyBitmap
 * drops the result if the retriever was cancelled, the activity is finishing, or the validator
 * rejects the URI. Subclasses implement only applyAvatar.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.voipswitch.contacts.Contact;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.util.ImageCallback;

public abstract class AvatarRetriever implements Runnable, ImageCallback {

	/**
	 * Cleared by cancel. It is read and written under the retriever's lock because cancel comes
	 * from the loader while delivery runs on another thread.
	 */
	private boolean active = true;
	/**
	 * Handler whose thread must apply the bitmap; this is the UI handler given to the loader.
	 */
	private Handler handler;
	private Activity activity;
	private UriValidator validator;
	
	protected String uri;
	
	/**
	 * The image reference must be a Long, or the cast throws ClassCastException.
	 */
	public void onBitmapLoaded(Object imageRef, Bitmap bitmap) {
		onAvatarLoaded((Long)imageRef, bitmap);
	}
	
	public AvatarRetriever(String uri, UriValidator validator,  Activity activity, Handler handler) {
		this.uri = uri;
		this.validator = validator;
		this.activity = activity;
		this.handler = handler;	
	}
	
	public synchronized void cancel() {
		active = false;
	}
	
	public synchronized boolean isActive() {
		return active;
	}
	
	public void run() {
		try {
			// Exceptions are logged and swallowed, so a failed lookup does not propagate out of
			// run on the background looper.
			retrieve();
		} catch (Exception ex) {
			Logger.error("ContactAvatarRetriever error loading avatar: " + ex);
		}
	}
	
	public void retrieve() {
		
		Logger.debug(String.format("ContactAvatarRetriever retrieving avatar for: %s", uri));
	
		Contact avatarOwner = ContactsRepository.getInstance().findContact(uri, true);
		// Without a contact or a photo, no image (null) is delivered at once.
		if (avatarOwner != null && avatarOwner.getPhotoId() >= 0) {			
			Logger.debug(String.format("ContactAvatarRetriever retrieving avatar for: %s", avatarOwner));
			// A non-null bitmap is delivered immediately. When it is null, nothing is delivered
			// here, and delivery depends on the repository invoking onBitmapLoaded.
			Bitmap bitmap = ContactsRepository.getInstance().loadAvatar(avatarOwner, this);
			if (bitmap != null) {
				Logger.debug(String.format("ContactAvatarRetriever retrieving avatar for: %s - using cached image", uri));
				deliverBitmap(bitmap);
			}
		} else {
			deliverBitmap(null);
		}
	}
	
	private void deliverBitmap(Bitmap bitmap) {
		// Applies the bitmap directly when already on the target handler's thread; otherwise it
		// posts a BitmapUpdater. Either way, applyBitmap runs on that handler's thread.
		if (isOnMainThread()) {
			applyBitmap(bitmap);
		} else {
			handler.post(new BitmapUpdater(this, bitmap));
		}
	}
	
	private boolean isOnMainThread() {
		// Compares the thread of the target handler's looper with the current thread.
		return handler.getLooper().getThread().equals(Thread.currentThread());
	}
	
	/**
	 * Checks are made in order: cancelled, then finishing activity, then URI rejected by the
	 * validator. applyAvatar runs only if all three pass. A null activity or null validator skips
	 * that check. Exceptions thrown by the subclass are logged, not rethrown.
	 */
	final void applyBitmap(Bitmap bitmap) {
		try {
			if (!isActive()) {
				Logger.error("ContactAvatarRetriever avatar setting skipped, invalid");
			} else if (activity != null && activity.isFinishing()) {
				Logger.debug(String.format("ContactAvatarRetriever setting avatar for: %s - activity no longer valid", uri));
			} else if (validator != null && !validator.isValid(uri)){
				Logger.debug(String.format("ContactAvatarRetriever setting avatar for: %s - uri no longer valid", uri));
			} else {					
				Logger.info("ContactAvatarRetriever setting avatar for: " + uri);
				applyAvatar(bitmap);
			}
		} catch (Exception e) {
			Logger.error(String.format("ContactAvatarRetriever error setting avatar for uri:%s e:%s", uri , e));
		}
	}
	
	/**
	 * Equality and the hash depend only on the URI, so two retrievers for the same URI are equal
	 * even if one of them is cancelled.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AvatarRetriever)) {
			return false;
		}
		if (o == this) {
			return true;
		}
		return ((AvatarRetriever)o).uri.equals(uri);
	}
	
	public int hashCode() {
		return uri.hashCode();
	}
	
	/**
	 * Routes through deliverBitmap so the thread switch and the validity checks apply to late
	 * results too.
	 */
	public void onAvatarLoaded(Long imageRef, Bitmap bitmap) {		
		Logger.debug(String.format("ContactAvatarRetriever avatar retrieving finished for: %s - image available: %b", uri, (bitmap != null)));
		deliverBitmap(bitmap);
	}
	
	abstract protected void applyAvatar(Bitmap bitmap);
}
