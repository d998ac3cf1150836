package net.melvono.fusiontel.service.chat;

import android.database.Cursor;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

/**
 * The load task hands over the cursor and never closes it once handed over.
 */
public interface ConversationListener {
    void onConversationLoaded(HubContact thread, Cursor messages);
    void onContactUpdated(HubContact user, XmppPresence presence);
}
