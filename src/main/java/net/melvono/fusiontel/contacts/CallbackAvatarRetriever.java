/*
 * Retriever that passes the URI and bitmap to a BitmapCallback instead of a view, once the
 * base-class checks pass. The callback receives null when the URI has no contact or no photo.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

class CallbackAvatarRetriever extends AvatarRetriever {
	
	private BitmapCallback callback;
	
	public CallbackAvatarRetriever(final AvatarLoader loader, String uri, UriValidator validator,  Activity activity, Handler handler, BitmapCallback callback) {
		super(uri, validator, activity, handler);
		this.callback = callback;
	}
	
	protected void applyAvatar(Bitmap bitmap) {
		callback.onBitmapReady(uri, bitmap);
	}
}
