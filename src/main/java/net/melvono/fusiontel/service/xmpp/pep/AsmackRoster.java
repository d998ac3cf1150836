package net.melvono.fusiontel.service.xmpp.pep;

import net.melvono.fusiontel.service.xmpp.RosterEntry;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

public class AsmackRoster extends XmppRoster {

	d.b.a.u roster;
	private final d.b.a.ac rosterListener = new RosterListener(this);

	/**
	 * The own listener is attached in the constructor, so roster events reach this object from
	 * construction on.
	 */
	public AsmackRoster(d.b.a.u roster) {
		this.roster = roster;
		this.roster.a(rosterListener);
	}

	@Override
	protected void addContact(RosterEntry entry) {
		super.addContact(entry);
	}

	@Override
	public XmppPresence createPresence(String jid) {
		// Without a stored presence for the jid, the result carries code -1 and an empty status.
		String status = "";
		int presence = -1;
		d.b.a.c.m rosterPresence = roster.e(jid);
		if (rosterPresence != null) {
			presence = PresenceConverter.toPresenceCode(rosterPresence);
			status = rosterPresence.c();
		}
		return new XmppPresence(jid, presence, status);
	}
}
