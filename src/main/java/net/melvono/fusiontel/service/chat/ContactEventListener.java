/*
 * Defines the XMPP events a contact listener can receive, each as a method with an empty body, so
 * a subclass overrides only the events it needs and the rest are ignored. HubManager registers a
 * ForwardingListener with XmppManager, and RefreshListener reacts to events by reloading the
 * conversation cursor.
 */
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

	public void onPresenceSent(XmppAccount account, int presence, String presenceText) {
	}

	public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
	}

	public void onVCardReceived(XmppAccount account, VCard vCard) {
	}

	public void onRosterChanged(XmppAccount account, XmppRoster roster) {
	}

	public void onContactRemoved(XmppAccount account, String jid) {
	}

	public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) {
	}

	public void onContactAdded(XmppAccount account) {
	}

	public void onMessageReceived(ContactRecord contactRecord) {
	}
}
