/*
 * A single-method callback for background image loads; any UI work in it must be posted to the
 * main thread.
 */
package net.melvono.fusiontel.util;

import android.graphics.Bitmap;

/**
 * Told when an image loaded off the UI thread is ready; imageRef names it (a contact's photo id),
 * bitmap is null when there was none. Called on the loading thread.
 */
public interface ImageCallback {

	public void onBitmapLoaded(Object imageRef, Bitmap bitmap);
}
