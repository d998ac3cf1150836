/*
 * Holds avatars keyed by uri, where a null entry means asked for or absent. All access to the map
 * is synchronized on the cache.
 */
package net.melvono.fusiontel.contacts;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Avatars by uri. A miss asks for the avatar once (request); the answer comes back through
 * onBitmapReady, which stores it, a null bitmap too, so that a uri without one is not asked again.
 */
public class AvatarBitmapCache implements BitmapCallback {

	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public synchronized void put(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	/** The cached avatar; null while it is asked for, or when there is none. */
	public synchronized Bitmap get(String key) {
		// Uses containsKey, not a null check: a null entry already marks the uri as asked for, so
		// only the first miss calls request.
		if (!bitmaps.containsKey(key)) {
			// request runs while the cache's lock is held.
			request(key);
		}
		return bitmaps.get(key);
	}

	/** Marks the uri as asked for; subclasses ask their loader here. */
	protected void request(String key) {
		bitmaps.put(key, null);
	}

	public void onBitmapReady(String uri, Bitmap bitmap) {
		put(uri, bitmap);
	}
}
