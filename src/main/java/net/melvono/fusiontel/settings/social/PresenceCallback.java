/*
 * Carries a presence chosen in the presence text editor back to the service, passing it to the
 * HubService held by the adapter of the click listener that opened the editor.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

class PresenceCallback implements PresenceUpdateListener {

    final PresenceClickListener listener;

    PresenceCallback(PresenceClickListener presenceClickListener) {
        listener = presenceClickListener;
    }

    @Override
    public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
        listener.adapter.manager.setPresence(account, presence);
    }
}
