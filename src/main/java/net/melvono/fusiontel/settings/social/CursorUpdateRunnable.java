/*
 * Swaps a new cursor into the social hub's contact adapter; changeCursor also closes the cursor it
 * replaces.
 */
package net.melvono.fusiontel.settings.social;

import android.database.Cursor;

class CursorUpdateRunnable implements Runnable {
    final CursorForwardingListener owner;
    final Cursor cursor;

    CursorUpdateRunnable(CursorForwardingListener owner, Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        owner.activity.contactsAdapter.changeCursor(cursor);
    }
}
