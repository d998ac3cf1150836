/*
 * Runs on the UI thread to give the message list a newly loaded conversation cursor. It also shows
 * or hides the empty-list status.
 */
package net.melvono.fusiontel.settings.social;

import android.database.Cursor;

import net.melvono.fusiontel.R;

class CursorUpdater implements Runnable {

	final SocialHubCallback 	callback;
	final Cursor				cursor;
	
	CursorUpdater(SocialHubCallback callback, Cursor cursor) {
		this.callback 	= callback;
		this.cursor 	= cursor;
	}
	
	@Override
	public void run() {
		updateEmptyState(cursor);
		// changeCursor closes the cursor it replaces, so the adapter now owns this one.
		callback.activity.messageAdapter.changeCursor(cursor);
	}
	
	private void updateEmptyState(Cursor cursor) {
		// A null cursor counts as empty.
		if (cursor == null || cursor.getCount() == 0)
		{
			callback.activity.showStatusMessage(R.string.messages_empty_list);
		}
		else
		{
			callback.activity.showStatusMessage(0);
		}
	}
}
