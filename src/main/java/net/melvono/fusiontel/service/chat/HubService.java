/*
 * Lists the operations HubManager offers. getAccountCount answers directly, while the account
 * operations run asynchronously in HubManager and report through the HubCallback given to
 * setListener.
 */
package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

/**
 * Manages xmpp session and its roster.
 */
public interface HubService {

	void setListener(HubCallback listener);

	int getAccountCount();

	void loadAccounts();

	void fetchConnectionState(XmppAccount account);

	void addAccount(XmppAccount account);

	void removeAccount(XmppAccount account);

	void editAccount(XmppAccount account);

	void setPresence(XmppAccount account, XmppPresence presence);

	void addContact(XmppAccount account, XmppContact contact);

	void shutdown();

}
