/*
 * Callbacks that XmppRoster invokes after its contact list changes or a presence arrives; each
 * call passes the roster and the collection given to the method that made the change.
 */
package net.melvono.fusiontel.service.xmpp;

import java.util.Collection;

public interface RosterListener {
	public void onContactsAdded(XmppRoster xmppRoster, Collection collection);

	public void onContactsUpdated(XmppRoster xmppRoster, Collection collection);

	/**
	 * For removals the collection holds JID strings, since XmppRoster.removeContacts casts each
	 * element to String.
	 */
	public void onContactsRemoved(XmppRoster xmppRoster, Collection collection);

	public void onPresenceChanged(XmppRoster xmppRoster, XmppPresence xmppPresence);
}
