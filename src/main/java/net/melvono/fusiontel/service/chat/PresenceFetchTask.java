package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/** Fetches the session state and last error of an {@link XmppAccount}. */
class PresenceFetchTask implements Runnable {

	final HubManager hub;
	final XmppAccount contact;

	PresenceFetchTask(HubManager hub, XmppAccount contact) {
		this.hub = hub;
		this.contact = contact;
	}

	@Override
	public void run() {
		// The state and the last error come from two separate reads, not one snapshot. Both are
		// delivered together in a single onConnectionStateChanged call.
		ConnectionState status = hub.xmpp.getConnectionState(contact);
		XmppError info = hub.xmpp.getLastError(contact);
		deliver(contact, status, info);
	}

	private void deliver(XmppAccount contact, ConnectionState status, XmppError info) {
		if (hub.listener != null) {
			hub.listener.onConnectionStateChanged(contact, status, info);
		}
	}
}
