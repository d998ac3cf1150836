/*
 * Receives a presence built for an account, for example by SetPresenceTextDialog.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

/**
 * Listener for handling presence updates
 */
interface PresenceUpdateListener {
    void onPresenceChanged(XmppAccount account, XmppPresence presence);

}
