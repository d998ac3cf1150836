/*
 * Adapts a Smack roster entry to the app's RosterEntry, reading the name and the JID (the entry's
 * user) from the wrapped entry on each call.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.RosterEntry;

public class RosterEntryAdapter extends RosterEntry {
	
	private org.jivesoftware.smack.RosterEntry rosterEntry;
	
	public RosterEntryAdapter(org.jivesoftware.smack.RosterEntry rosterEntry) {
		this.rosterEntry = rosterEntry;
	}
	
	@Override
	public String getName() {
		return rosterEntry.getName();
	}
	
	@Override
	public String getJid() {
		return rosterEntry.getUser();
	}
}
