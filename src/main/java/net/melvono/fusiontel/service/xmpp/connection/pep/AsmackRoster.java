/*
 * Adapts a Smack Roster to the app's XmppRoster. The constructor registers a RosterListener that
 * turns Smack roster events into the base class's contact and presence notifications, and
 * createPresence reads a contact's presence from the Smack roster when it is asked for.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

import net.melvono.fusiontel.service.xmpp.RosterEntry;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

public class AsmackRoster extends XmppRoster {

	Roster roster;
	private final org.jivesoftware.smack.RosterListener rosterListener = new RosterListener(this);

	public AsmackRoster(Roster roster) {
		this.roster = roster;
		this.roster.addRosterListener(rosterListener);
	}

	@Override
	protected void addContact(RosterEntry entry) {
		super.addContact(entry);
	}

	@Override
	public XmppPresence createPresence(String jid) {
		String status = "";
		// If the roster returns no presence, the result keeps code -1 and the initial status.
		int presence = -1;
		Presence rosterPresence = roster.getPresence(jid);
		if (rosterPresence != null) {
			presence = PresenceMapper.getPresenceCode(rosterPresence);
			status = rosterPresence.getStatus();
		}
		return new XmppPresence(jid, presence, status);
	}
}
