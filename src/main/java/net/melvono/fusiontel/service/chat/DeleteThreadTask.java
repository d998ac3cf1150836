/*
 * Deletes a contact's stored message thread through ConversationDao on whichever thread runs it.
 */
package net.melvono.fusiontel.service.chat;

import android.database.sqlite.SQLiteDatabase;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ConversationDao;

/** Removes messages for a thread. */
class DeleteThreadTask implements Runnable {

	final ContactsController owner;
	final HubContact contact;

	DeleteThreadTask(ContactsController owner, HubContact contact) {
		this.owner = owner;
		this.contact = contact;
	}

	@Override
	public void run() {
		SQLiteDatabase database = VippieDatabaseHelper.getDatabase();
		// count is only written to the debug log, for example "Deleting message thread for x: 0
		// items removed", and no listener is told.
		int count = ConversationDao.deleteMessageThread(database, contact);
		Logger.debug(String.format("Deleting message thread for %s: %d items removed",
				contact.getJid(), count));
	}
}
