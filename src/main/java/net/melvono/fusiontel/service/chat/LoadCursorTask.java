/*
 * Queries all conversations, or only those matching ContactsController's filter, and hands the
 * cursor to the listener captured at construction.
 */
package net.melvono.fusiontel.service.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;

/** Loads the conversation cursor, filtered when a filter is set. */
class LoadCursorTask implements Runnable {

	final ContactsController owner;
	/**
	 * Fixed when the task is built, so a later change to owner.cursorListener does not redirect
	 * this result.
	 */
	private CursorListener listener;

	public LoadCursorTask(ContactsController owner, CursorListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		SQLiteDatabase database = VippieDatabaseHelper.getDatabase();
		// filter must be non-null, since equals is called on it. The empty string selects the
		// unfiltered query.
		Cursor cursor = owner.filter.equals("") ?
				ChatDatabase.getConversations(database) :
				ChatDatabase.searchConversations(database, owner.filter);
		deliver(cursor);
	}

	private void deliver(Cursor cursor) {
		if (listener != null) {
			listener.onCursorLoaded(cursor);
		}
	}
}
