package net.melvono.fusiontel.service.chat;

import java.util.List;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/**
 * HubManager calls the task results from its executor thread. ForwardingListener calls the event
 * methods from whatever thread raises the xmpp event.
 */
public interface HubCallback {

	void onContactsLoaded(List list);

	/**
	 * Sent only after addAccount returns true; onContactRemoved and onContactBlocked likewise follow
	 * removeAccount or updateAccount returning true.
	 */
	void onContactAdded(XmppAccount contact);

	void onStateChanged(XmppAccount contact, int info, String extra);

	void onContactInfo(XmppAccount contact, ConnectionState status, XmppError info);

	void onPresenceChanged(XmppAccount contact, XmppPresence presence);

	void onRosterChanged(XmppAccount contact, VCard vCard);

  void onContactRemoved(XmppAccount contact);
  
  void onContactBlocked(XmppAccount contact);

  void onContactChanged(XmppAccount contact);
  
}
