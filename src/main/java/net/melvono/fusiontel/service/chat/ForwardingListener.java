/*
 * Bridges XMPP contact events to HubManager's current HubCallback. Each forwarded event reads
 * owner.listener at the moment it arrives and skips delivery when the field is null. Because the
 * field is read every time, setListener can swap or clear the callback without re-registering this
 * listener with XmppManager.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/**
 * Xmpp event listener that redirects to the {@link HubCallback} client.
 */
class ForwardingListener extends ContactEventListener {

	/**
	 * HubManager creates this object in its own field initialiser, passing itself, so the listener
	 * field can be read on each event.
	 */
	final HubManager owner;

	ForwardingListener(HubManager service) {
		this.owner = service;
	}

	@Override
	public void onPresenceSent(XmppAccount contact, int presence, String presenceText) {
		// The null check is repeated for each event, so events that arrive before setListener, or
		// after the listener is cleared, are dropped.
		if (owner.listener != null) {
			owner.listener.onPresenceSent(contact, presence, presenceText);
		}
	}

	@Override
	public void onPresenceChanged(XmppAccount contact, XmppPresence presence) {
		if (owner.listener != null) {
			owner.listener.onPresenceChanged(contact, presence);
		}
	}

	@Override
	public void onVCardReceived(XmppAccount contact, VCard vCard) {
		if (owner.listener != null) {
			owner.listener.onVCardReceived(contact, vCard);
		}
	}

	/**
	 * Roster updates and contact removals stop here and reach no HubCallback. onMessageReceived is
	 * not overridden, so it is dropped too.
	 */
	@Override
	public void onRosterChanged(XmppAccount contact, XmppRoster roster) {
	}

	@Override
	public void onContactRemoved(XmppAccount contact, String jid) {
	}

	@Override
	public void onConnectionStateChanged(XmppAccount contact, ConnectionState state, XmppError error) {
		if (owner.listener != null) {
			// state and error are passed on as received. PresenceFetchTask delivers the same
			// callback with values it reads on demand.
			owner.listener.onConnectionStateChanged(contact, state, error);
		}
	}

	@Override
	public void onContactAdded(XmppAccount contact) {
		if (owner.listener != null) {
			owner.listener.onContactAdded(contact);
		}
	}
}
