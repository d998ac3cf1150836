/*
 * Handles XMPP contact events for a ConversationController. An incoming message reloads the open
 * conversation. A presence change is passed to the controller's listener only when it concerns the
 * open conversation's contact.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import com.voipswitch.messaging.ContactRecord;

class ChatServiceListener extends ContactEventListener {
    final ConversationController owner;

    ChatServiceListener(ConversationController owner) {
        this.owner = owner;
    }
    @Override
    public void onMessageReceived(ContactRecord rec) {
        owner.execute(new ConversationLoadTask(owner));
    }

    @Override
    public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
        // When no conversation is open, the event is dropped. owner.listener is not null-checked,
        // so it must be set before presence events arrive.
        if (owner.conversation != null && owner.conversation.getJid().equals(presence.getBareJid())) {
            owner.listener.onContactUpdated(owner.conversation, presence);
        }
    }

}
