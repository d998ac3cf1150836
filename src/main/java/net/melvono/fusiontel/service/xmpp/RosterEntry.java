package net.melvono.fusiontel.service.xmpp;

/**
 * Abstract roster item whose identity is its JID: subclasses supply the JID and name, and both
 * equals and hashCode go through getJid, so two entries with the same JID are equal.
 */
public abstract class RosterEntry {
	public abstract String getJid();

	public abstract String getName();

	@Override
	public int hashCode() {
		return getJid().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == this) {
			result = true;
		} else if (obj != null && obj instanceof RosterEntry) {
			result = ((RosterEntry) obj).getJid().equals(getJid());
		}

		return result;
	}
}
