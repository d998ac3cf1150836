package net.melvono.fusiontel.service.xmpp.pep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppPresence;

class RosterListener implements d.b.a.ac {

	final AsmackRoster owner;

	RosterListener(AsmackRoster owner) {
		this.owner = owner;
	}

	/**
	 * Maps each jid to an AsmackRosterEntry built from owner.roster.b(jid). The result keeps the
	 * input order and size.
	 */
	private Collection toContacts(Collection jids) {
		ArrayList list = new ArrayList(jids.size());
		Iterator iterator = jids.iterator();
		while (iterator.hasNext()) {
			String jid = (String) iterator.next();
			d.b.a.aa entry = owner.roster.b(jid);
			list.add(new AsmackRosterEntry(entry));
		}
		return list;
	}

	/**
	 * Added jids are converted to roster entries before being handed to the owner.
	 */
	@Override
	public void a(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries added: %d", new Object[]{Integer.valueOf(jids.size())}));
		Collection entries = toContacts(jids);
		owner.addContacts(entries);
	}

	@Override
	public void a(d.b.a.c.m presence) {
		XmppPresence rosterPresence;
		String jid = presence.j();
		Logger.debug(String.format("XMPP asmack roster - presence changed jid: %s presence: %s(%s) status: %s",
				new Object[]{jid, presence.b(), presence.e(), presence.c()}));
		// Whatever is passed on is converted from the roster's stored presence for the jid, not
		// from the incoming packet.
		d.b.a.c.m currentPresence = owner.roster.e(jid);
		XmppPresence newPresence = PresenceConverter.toXmppPresence(presence);
		if (newPresence != (rosterPresence = PresenceConverter.toXmppPresence(currentPresence))) {
			owner.notifyPresence(rosterPresence);
		}
	}

	/**
	 * Deleted jids reach the owner as plain strings. Added and updated jids are converted to
	 * entries first.
	 */
	@Override
	public void b(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries deleted: %d", new Object[]{Integer.valueOf(jids.size())}));
		owner.removeContacts(jids);
	}

	@Override
	public void c(Collection jids) {
		Logger.debug(String.format("XMPP asmack roster - entries updated: %d", new Object[]{Integer.valueOf(jids.size())}));
		Collection contacts = toContacts(jids);
		owner.updateContacts(contacts);
	}
}
