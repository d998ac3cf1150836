/*
 * Removes one message record from the conversation store and then queues a reload of the open
 * conversation, so the listener gets a fresh cursor.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ConversationDao;
import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

class MessageDeleteTask implements Runnable {

    final ConversationController owner;
    final ContactRecord message;

    MessageDeleteTask(ConversationController owner, ContactRecord message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Logger.debug("Deleting message: " + message);
        // A return of zero means no row was removed, so no reload is queued.
        if (ConversationDao.removeMessage(VippieDatabaseHelper.getDatabase(), message) > 0) {
            owner.execute(new ConversationLoadTask(owner));
        }
    }
}
