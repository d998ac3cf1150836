package net.melvono.fusiontel.messages;

import android.graphics.Bitmap;

import net.melvono.fusiontel.util.ImageCallback;

class AvatarLoadListener implements ImageCallback {

    /**
     * Once set, this is never cleared, so later loads post nothing.
     */
    private boolean stopped;
    final MsgThreadsActivity activity;

    AvatarLoadListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Object id, Bitmap b) {
        // id must be a Long, otherwise the cast throws.
        onAvatarLoaded((Long) id, b);
    }

    /**
     * id and bitmap are not used. Any load just posts a refresh, code 2.
     */
    public void onAvatarLoaded(Long id, Bitmap b) {
        if (!stopped) {
            // avatars loaded
            activity.handler.sendEmptyMessage(2);
        }
    }

    public void stop() {
        this.stopped = true;
    }
}
