/*
 * Receives the results of HubManager's queued account operations and the XMPP events that
 * ForwardingListener passes on. Task results arrive on the HubManager executor thread, and
 * forwarded events arrive on whatever thread XmppManager raises them on.
 */
package net.melvono.fusiontel.service.chat;

import java.util.List;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

public interface HubCallback {

	/**
	 * The list is the raw List from XmppManager.getAccounts, passed on by LoadContactsTask without
	 * changes.
	 */
	void onAccountsLoaded(List list);

	/**
	 * Sent only after addAccount returns true; onAccountRemoved and onAccountEdited likewise follow
	 * removeAccount or updateAccount returning true.
	 */
	void onAccountAdded(XmppAccount account);

	void onPresenceSent(XmppAccount account, int presence, String presenceText);

	void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error);

	void onPresenceChanged(XmppAccount contact, XmppPresence presence);

	void onVCardReceived(XmppAccount account, VCard vCard);

  void onAccountRemoved(XmppAccount account);
  
  void onAccountEdited(XmppAccount account);

  void onContactAdded(XmppAccount account);
  
}
