package net.melvono.fusiontel.service.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;

/** Loads the conversation cursor for a jid. */
class LoadHistoryTask implements Runnable {

	final ContactsController owner;
	final String jid;

	LoadHistoryTask(ContactsController owner, String jid) {
		this.owner = owner;
		this.jid = jid;
	}

	@Override
	public void run() {
		SQLiteDatabase database = VippieDatabaseHelper.getDatabase();
		// The jid is used as the search text, the same call LoadCursorTask makes for a non-empty
		// filter.
		Cursor cursor = ChatDatabase.searchConversations(database, jid);
		deliver(cursor);
	}

	/**
	 * Delivers through onCursorChanged, not onCursorLoaded. The cursor is handed over only if
	 * owner.cursorListener is set when delivery happens.
	 */
	private void deliver(Cursor cursor) {
		if (owner.cursorListener != null) {
			owner.cursorListener.onCursorChanged(cursor);
		}
	}
}
