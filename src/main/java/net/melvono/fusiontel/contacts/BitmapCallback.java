/*
 * Receives the avatar for a URI, or null when no contact or photo is available.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;

public interface BitmapCallback {

	public void onBitmapReady(String uri, Bitmap bitmap);
}
