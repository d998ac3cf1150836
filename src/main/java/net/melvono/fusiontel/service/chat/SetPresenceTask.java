/*
 * Applies an XmppPresence to an account through XmppManager.updatePresence on the hub executor,
 * logging the jid, status and text first. No callback is made.
 */
package net.melvono.fusiontel.service.chat;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

/** Sends a presence update for an account. */
class SetPresenceTask implements Runnable {

	final HubManager hub;
	final XmppPresence presence;
	final XmppAccount contact;

	SetPresenceTask(HubManager hub, XmppPresence presence, XmppAccount contact) {
		this.hub = hub;
		this.presence = presence;
		this.contact = contact;
	}

	@Override
	public void run() {
		// presence must be non-null, because its getters are called for this log line before the
		// update.
		Logger.debug("Setting presence: " + presence.getBareJid()
		        + ", status: " + presence.getPresence()
		        + ", text: " + presence.getStatus());
		hub.xmpp.updatePresence(contact, presence);
	}
}
