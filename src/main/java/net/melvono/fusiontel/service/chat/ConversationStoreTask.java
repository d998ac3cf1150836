/*
 * Saves one conversation record through ConversationDao. The conversation is captured when the
 * task is built, so a later change to the open conversation does not affect what is saved.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.ConversationDao;

class ConversationStoreTask implements Runnable {
    final ConversationController owner;
    final HubContact conversation;

    ConversationStoreTask(ConversationController owner, HubContact conversation) {
        this.owner = owner;
        this.conversation = conversation;
    }
    @Override
    public void run() {
        ConversationDao.saveConversation(VippieDatabaseHelper.getDatabase(), conversation);
    }
}
