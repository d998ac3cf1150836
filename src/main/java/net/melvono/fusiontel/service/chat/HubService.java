package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

/**
 * Manages xmpp session and its roster.
 */
public interface HubService {

	/**
	 * In HubManager the asynchronous calls report through this callback, and their results are
	 * dropped while it is null.
	 */
	void setListener(HubCallback listener);

	int getUnreadCount();

	void loadContacts();

	void fetchPresence(XmppAccount c);

	void addContact(XmppAccount contact);

	void removeContact(XmppAccount contact);

	void blockContact(XmppAccount contact);

	void setPresence(XmppAccount account, XmppPresence presence);

	void updateContact(XmppAccount account, XmppContact contact);

	void shutdown();

}
