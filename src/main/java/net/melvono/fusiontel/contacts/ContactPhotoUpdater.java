/*
 * Shows a loaded contact photo in ContactInfoActivity's photo view by posting itself to the
 * activity's handler. Null bitmaps, and results that arrive after cancel, are ignored, so the
 * current photo stays. The bitmap is held in a field until run applies it.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;

import net.melvono.fusiontel.util.ImageCallback;

class ContactPhotoUpdater implements Runnable, ImageCallback {
	private boolean cancelled;
	private Bitmap bitmap;
	final  ContactInfoActivity activity;
	
	ContactPhotoUpdater(final ContactInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void onBitmapLoaded(Object imageRef, Bitmap bitmap) {
		onAvatarLoaded((Long)imageRef, bitmap);
	}
	
	public void onAvatarLoaded(Long imageRef, Bitmap bitmap) {
		if (!cancelled && bitmap != null) {
			this.bitmap = bitmap;
			activity.handler.post(this);
		}
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	public void run() {
		activity.photoView.setImageBitmap(this.bitmap);
	}
}
