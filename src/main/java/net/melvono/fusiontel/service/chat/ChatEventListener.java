/*
 * Turns VoipManager message events into conversation reloads: every message change or deletion
 * queues a fresh ConversationLoadTask on the owning controller.
 */
package net.melvono.fusiontel.service.chat;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageListener;

/**
 * Class listening to Message changes. Triggers reload of the conversation.
 */
class ChatEventListener implements MessageListener {
    final ConversationController owner;

    ChatEventListener(ConversationController owner) {
        this.owner = owner;
    }
    @Override
    public void onMessageChanged(int action) {
        // The action code is ignored, so every kind of change triggers the same full reload.
        owner.execute(new ConversationLoadTask(owner));
    }

    @Override
    public void onMessageDeleted(ContactRecord msg) {
        owner.execute(new ConversationLoadTask(owner));
    }

}
