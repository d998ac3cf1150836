/*
 * Loads the messages of the controller's open conversation as a cursor and hands it to the
 * controller's listener. It then queues a save of that same conversation.
 */
package net.melvono.fusiontel.service.chat;

import android.database.Cursor;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ConversationDao;
import com.voipswitch.util.Logger;

class ConversationLoadTask implements Runnable {
    final ConversationController owner;

    ConversationLoadTask(ConversationController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null conversation, for example after shutdown, makes the task do nothing.
        if (owner.conversation != null) {
            Logger.debug(String.format("Requesting conversation for %s", owner.conversation));
            Cursor cursor = ConversationDao.queryConversation(VippieDatabaseHelper.getDatabase(), owner.conversation);
            deliver(owner.conversation, cursor);
            owner.storeConversation(owner.conversation);
        }
    }

    /// Passes the loaded cursor to the listener, if one is set; else closes it.
    private void deliver(final HubContact thread, final Cursor cursor) {
        if (owner.listener != null) {
            owner.listener.onConversationLoaded(thread, cursor);
        } else {
            // Without a listener, no one would take ownership of the cursor, so it is closed here
            // to release it.
            cursor.close();
        }
    }

}
