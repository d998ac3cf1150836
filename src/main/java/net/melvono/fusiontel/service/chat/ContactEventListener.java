package net.melvono.fusiontel.service.chat;

import com.voipswitch.messaging.ContactRecord;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/**
 * Xmpp event listener with empty default callbacks.
 */
public class ContactEventListener {

	/**
	 * This is a class rather than an interface so subclasses override only the events they handle.
	 * Every method here does nothing.
	 */
	public void onStateChanged(XmppAccount contact, int info, String extra) {
	}

	/**
	 * ForwardingListener passes this event to HubCallback under the name onPresenceChanged.
	 */
	public void onPresenceChanged2(XmppAccount contact, XmppPresence presence) {
	}

	public void onRosterChanged(XmppAccount contact, VCard vCard) {
	}

	public void onContactUpdated(XmppAccount contact, XmppRoster roster) {
	}

	public void onNameChanged(XmppAccount contact, String name) {
	}

	public void onContactInfo(XmppAccount contact, ConnectionState status, XmppError info) {
	}

	public void onContactChanged(XmppAccount contact) {
	}

	/**
	 * RefreshListener reloads the cursor on this event; ForwardingListener leaves it as a no-op.
	 */
	public void onMessageReceived(ContactRecord contactRecord) {
	}
}
