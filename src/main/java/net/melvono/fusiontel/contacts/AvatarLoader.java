/*
 * Runs avatar lookups on a background handler and keeps the latest retriever for each URI string.
 * Each load call cancels the retriever already stored for that URI, stores a new view-based or
 * callback-based retriever, and posts it to the background handler. Results come back on the
 * caller's UI handler. After shutdown, every load call throws IllegalStateException. Both load
 * methods and shutdown synchronize on the loader.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import java.util.HashMap;

import net.melvono.fusiontel.util.HandlerThreadHolder;

public class AvatarLoader {

	/**
	 * Background handler. It is set to null once shutdown quits its looper, and that null is how
	 * the load methods detect a destroyed loader.
	 */
	private Handler handler;
	/**
	 * Maps each URI string to the latest retriever posted for it, so a newer request for the same
	 * URI can cancel the older one.
	 */
	private final HashMap pending = new HashMap();
	
	public AvatarLoader() {
		// Lookups run on the looper that HandlerThreadHolder supplies, not on the calling thread.
		handler = new Handler(new HandlerThreadHolder().getLooper());
	}

	public synchronized void loadAvatar(String uri, UriValidator validator, ImageView imageView, Activity activity, Handler uiHandler) {
		if (handler != null) {
			AvatarRetriever retriever = (AvatarRetriever)pending.get(uri);
			if (retriever != null) {
				// Cancelling only marks the old retriever inactive. If it is still queued or
				// running, it still does its lookup, but applyBitmap skips delivery.
				retriever.cancel();
			}
			retriever = new ImageViewAvatarRetriever(this, uri, validator, activity, uiHandler, imageView);
			pending.put(uri, retriever);			
			handler.post(retriever);
		} else {
			throw new IllegalStateException("Already destroyed");
		}
	}
	
	public synchronized void loadAvatarWithCallback(String uri, UriValidator validator, BitmapCallback callback, Activity activity, Handler uiHandler) {
		if (handler != null) {
			AvatarRetriever retriever = (AvatarRetriever)pending.get(uri);
			if (retriever != null) {
				retriever.cancel();
			}
			retriever = new CallbackAvatarRetriever(this, uri, validator, activity, uiHandler, callback);
			pending.put(uri, retriever);			
			handler.post(retriever);
		} else {
			throw new IllegalStateException("Already destroyed");
		}
	}	
	
	public synchronized void shutdown() {
		if (handler != null) {
			handler.getLooper().quit();
			handler = null;
		}
	}
}
