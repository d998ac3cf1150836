/*
 * Turns roster changes from XmppRoster into one dispatcher call per contact for the owning
 * account. Added and updated entries become XmppContact objects with id -1, a parsed XmppUri, the
 * entry's name and the roster's current presence status. Removed contacts arrive as jid strings
 * and are passed through unchanged. AccountHandler.setRoster keeps this listener attached only to
 * the latest roster.
 */
package net.melvono.fusiontel.service.xmpp.core;

import java.util.Collection;
import java.util.Iterator;

import net.melvono.fusiontel.service.xmpp.RosterEntry;
import net.melvono.fusiontel.service.xmpp.RosterListener;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.XmppUri;

class ContactListener implements RosterListener {

	final AccountHandler owner;

	ContactListener(AccountHandler owner) {
		this.owner = owner;
	}

	private XmppContact toContact(RosterEntry entry, XmppRoster roster) {
		String jid = entry.getJid();
		XmppUri uri = XmppUri.parse(jid);
		// Asks the roster for the contact's presence at conversion time. With AsmackRoster, a
		// contact with no presence gets code -1 and the initial status.
		XmppPresence presence = roster.createPresence(jid);
		return new XmppContact(-1L, uri, entry.getName(),
				presence.getStatus());
	}

	@Override
	public void onContactsAdded(XmppRoster roster, Collection contacts) {
		Iterator iterator = contacts.iterator();
		while (iterator.hasNext()) {
			RosterEntry entry = (RosterEntry) iterator.next();
			// Makes one dispatcher call per entry, so an empty collection sends nothing.
			owner.dispatcherHolder.getDispatcher().onContactAdded(owner.getAccount(),
					toContact(entry, roster));
		}
	}

	@Override
	public void onContactsRemoved(XmppRoster roster, Collection contacts) {
		Iterator iterator = contacts.iterator();
		while (iterator.hasNext()) {
			String jid = (String) iterator.next();
			owner.dispatcherHolder.getDispatcher().onContactRemoved(
					owner.getAccount(), jid);
		}
	}

	@Override
	public void onContactsUpdated(XmppRoster roster, Collection entries) {
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			RosterEntry entry = (RosterEntry) iterator.next();
			owner.dispatcherHolder.getDispatcher().onContactUpdated(owner.getAccount(),
					toContact(entry, roster));
		}
	}

	@Override
	public void onPresenceChanged(XmppRoster roster, XmppPresence presence) {
		owner.dispatcherHolder.getDispatcher().onPresenceChanged(owner.getAccount(),
				presence);
	}
}
