/*
 * Passes each loaded or changed contacts cursor to the activity's adapter on the UI thread by
 * wrapping it in a CursorUpdateRunnable for runOnUiThread.
 */
package net.melvono.fusiontel.settings.social;

import android.database.Cursor;

import net.melvono.fusiontel.service.chat.CursorListener;

class CursorForwardingListener implements CursorListener {
    final SocialHubActivity activity;

    CursorForwardingListener(SocialHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        dispatchCursor(cursor);
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        dispatchCursor(cursor);
    }

    private void dispatchCursor(Cursor cursor) {
        // Both callbacks share this path, so a first load and a later change are handled the same
        // way.
        activity.runOnUiThread(new CursorUpdateRunnable(this, cursor));
    }
}
