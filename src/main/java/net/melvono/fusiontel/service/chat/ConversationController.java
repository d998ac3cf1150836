/*
 * Holds the currently open conversation and drives its loading, saving and message deletion by
 * queuing task objects on the inherited executor. The constructor registers one listener with the
 * XMPP manager and one with the VoIP manager, and their events also queue reloads. shutdown
 * unregisters both. The tasks and listeners read the conversation and listener fields directly, so
 * these fields are state shared across all of them.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.xmpp.XmppManager;
import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.messaging.MessageListener;
import com.voipswitch.messaging.VoipManager;

/**
 * Central controller for conversation handling. Listens to VoipManager events and reloads the
 * conversation on changes.
 */
public class ConversationController extends TaskExecutor {
    static final String TAG = ConversationController.class.getSimpleName();

    HubContact conversation;
    ConversationListener listener;

    private XmppManager xmppService;
    private VoipManager voipService;

    private MessageListener messageListener = new ChatEventListener(this);
    private ContactEventListener serviceListener = new ChatServiceListener(this);


    public ConversationController() {
       xmppService = VippieApplication.getXmppManager();
       xmppService.addContactEventListener(serviceListener);
       voipService = VippieApplication.getVoipManager();
       voipService.addMessageListener(messageListener);
    }

    public void setListener(ConversationListener listener) {
        this.listener = listener;
    }

    /**
     * The field is set before the load task is queued, because ConversationLoadTask reads
     * owner.conversation when it runs and skips loading while it is null.
     */
    public void openConversation(HubContact conversation) {
        setConversation(conversation);
        storeConversation(conversation);
        reloadConversation();
    }
    private void reloadConversation() {
        execute(new ConversationLoadTask(this));
    }

    private void setConversation(HubContact conversation) {
        this.conversation = conversation;
    }

    private void clearConversation() {
        setConversation(null);
    }

    final void storeConversation(HubContact conversation) {
        execute(new ConversationStoreTask(this, conversation));
    }

    /**
     * Asks the XMPP manager whether it holds this account id. xmppService is null after shutdown,
     * so this must not be called then.
     */
    public boolean isOnline(long account) {
        return xmppService.hasAccount(account);
    }

    public void deleteMessage(ContactRecord message) {
        execute(new MessageDeleteTask(this, message));
    }
    @Override
    public void shutdown() {
        super.shutdown();
        // With the conversation cleared, a ConversationLoadTask that runs later finds null and
        // loads nothing, and presence events no longer match any contact.
        clearConversation();
        voipService.removeMessageListener(messageListener);
        /// Stop listening to XMPP events
        if (xmppService != null) {
            xmppService.removeContactEventListener(serviceListener);
            xmppService = null;
        }
    }
}
