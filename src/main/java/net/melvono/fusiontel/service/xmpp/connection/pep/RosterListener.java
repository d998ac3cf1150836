/*
 * Receives Smack roster callbacks for one AsmackRoster and hands them to it in the app's own
 * types. Added and updated jids are first looked up in owner.roster and wrapped as
 * RosterEntryAdapter objects. Deleted jids are passed on as plain strings. Presence changes are
 * mapped through PresenceMapper and reported from the roster's view of the contact rather than
 * from the raw packet.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppPresence;

class RosterListener implements org.jivesoftware.smack.RosterListener {

	final AsmackRoster owner;

	RosterListener(AsmackRoster owner) {
		this.owner = owner;
	}

	/**
	 * Maps each jid to a RosterEntryAdapter built from owner.roster.getEntry(jid). The result keeps the
	 * input order and size.
	 */
	private Collection toContacts(Collection jids) {
		ArrayList list = new ArrayList(jids.size());
		Iterator iterator = jids.iterator();
		while (iterator.hasNext()) {
			String jid = (String) iterator.next();
			// The lookup happens when the callback runs, and whatever getEntry returns is wrapped
			// without a check.
			org.jivesoftware.smack.RosterEntry entry = owner.roster.getEntry(jid);
			list.add(new RosterEntryAdapter(entry));
		}
		return list;
	}

	@Override
	public void entriesAdded(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries added: %d", new Object[]{Integer.valueOf(jids.size())}));
		Collection entries = toContacts(jids);
		owner.addContacts(entries);
	}

	@Override
	public void presenceChanged(Presence presence) {
		XmppPresence rosterPresence;
		String jid = presence.getFrom();
		Logger.debug(String.format("XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s",
				new Object[]{jid, presence.getType(), presence.getMode(), presence.getStatus()}));
		// Reads the roster's presence for the sender's jid, so the value notified comes from the
		// roster and not only from this packet.
		Presence currentPresence = owner.roster.getPresence(jid);
		XmppPresence newPresence = PresenceMapper.toXmppPresence(presence);
		// The presence passed to notifyPresence is the one mapped from the roster. The one mapped
		// from the packet is used only in the comparison.
		if (newPresence != (rosterPresence = PresenceMapper.toXmppPresence(currentPresence))) {
			owner.notifyPresence(rosterPresence);
		}
	}

	@Override
	public void entriesDeleted(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries deleted: %d", new Object[]{Integer.valueOf(jids.size())}));
		// Deleted jids are handed on as raw strings, with no roster lookup.
		owner.removeContacts(jids);
	}

	@Override
	public void entriesUpdated(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries updated: %d", new Object[]{Integer.valueOf(jids.size())}));
		Collection contacts = toContacts(jids);
		owner.updateContacts(contacts);
	}
}
