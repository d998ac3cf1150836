package net.melvono.fusiontel.dialer;

import android.graphics.Bitmap;

import net.melvono.fusiontel.contacts.AvatarBitmapCache;

/**
 * Avatar bitmap cache that refreshes the calls list when a bitmap is stored.
 */
class AvatarCache extends AvatarBitmapCache {

    final CallsListAdapter adapter;

    AvatarCache(CallsListAdapter callsListAdapter) {
        adapter = callsListAdapter;
    }

    /**
     * Place bitmap in cache
     */
    @Override
    public synchronized void put(String key, Bitmap bmt) {
        super.put(key, bmt);
        // Redraws the list so rows waiting for this key pick up the new bitmap.
        adapter.notifyDataSetChanged();
    }

    /**
     * Request avatar from the avatar loader
     */
    @Override
    protected void request(String key) {
        super.request(key);
        // Passes this cache to the avatar loader along with the adapter's activity and handler.
        adapter.avatarLoader.loadAvatarWithCallback(key, null,
                this,
                adapter.activity, adapter.handler);
    }

}
