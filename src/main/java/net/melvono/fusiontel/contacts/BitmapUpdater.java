/*
 * Runnable posted to the target handler so that a retriever's applyBitmap, including its validity
 * checks, runs on that handler's thread.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;

class BitmapUpdater implements Runnable {
	
	final AvatarRetriever retriever;
	final Bitmap bitmap;
	
	BitmapUpdater(final AvatarRetriever retriever, Bitmap bitmap) {
		this.retriever = retriever;
		this.bitmap = bitmap;
	}

	public void run() {
		retriever.applyBitmap(bitmap);
	}
}
