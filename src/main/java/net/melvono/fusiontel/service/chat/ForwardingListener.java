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

	final HubManager owner;

	ForwardingListener(HubManager service) {
		this.owner = service;
	}

	@Override
	public void onStateChanged(XmppAccount contact, int info, String extra) {
		// listener is read again on each event because setListener may run at any time, and the
		// field may be null.
		if (owner.listener != null) {
			owner.listener.onStateChanged(contact, info, extra);
		}
	}

	@Override
	public void onPresenceChanged2(XmppAccount contact, XmppPresence presence) {
		// On HubCallback this event arrives as onPresenceChanged.
		if (owner.listener != null) {
			owner.listener.onPresenceChanged(contact, presence);
		}
	}

	@Override
	public void onRosterChanged(XmppAccount contact, VCard vCard) {
		if (owner.listener != null) {
			owner.listener.onRosterChanged(contact, vCard);
		}
	}

	/**
	 * Roster and name updates stop here and reach no HubCallback. onMessageReceived is not
	 * overridden, so it is dropped too.
	 */
	@Override
	public void onContactUpdated(XmppAccount contact, XmppRoster roster) {
	}

	@Override
	public void onNameChanged(XmppAccount contact, String name) {
	}

	@Override
	public void onContactInfo(XmppAccount contact, ConnectionState state, XmppError error) {
		if (owner.listener != null) {
			owner.listener.onContactInfo(contact, state, error);
		}
	}

	@Override
	public void onContactChanged(XmppAccount contact) {
		if (owner.listener != null) {
			owner.listener.onContactChanged(contact);
		}
	}
}
