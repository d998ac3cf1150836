package net.melvono.fusiontel.service.chat;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageRepositoryListener;

/**
 * Class listening to Message changes. Triggers reload of the conversation.
 */
class ChatEventListener implements MessageRepositoryListener {
    final ConversationController owner;

    ChatEventListener(ConversationController owner) {
        this.owner = owner;
    }
    /**
     * The message type is ignored. Every change of the store's threads or messages queues a full
     * reload of the current conversation.
     */
    @Override
    public void onThreadsChanged(int action) {
        owner.execute(new ConversationLoadTask(owner));
    }

    @Override
    public void onMessageChanged(ContactRecord msg) {
        owner.execute(new ConversationLoadTask(owner));
    }

}
