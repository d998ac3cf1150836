/*
 * Presence update for one JID holding the full and bare JID, a numeric presence value and status
 * text, plus a static map from presence values to list icons.
 */
package net.melvono.fusiontel.service.xmpp;

import net.melvono.fusiontel.R;

public class XmppPresence {
	private String jid;
	private String bareJid;
	private int presence;
	private String status;

	public XmppPresence(String jid, int presence, String status) {
		this.jid = jid;
		bareJid = stripResource(jid);
		this.presence = presence;
		this.status = status;
	}

	private String stripResource(String jid) {
		int slashPos = jid.lastIndexOf('/');
		return slashPos >= 0 ? jid.substring(0, slashPos) : jid;
	}

	public String getBareJid() {
		return bareJid;
	}

	public int getPresence() {
		return presence;
	}

	public String getStatus() {
		return status;
	}

	public String toString() {
		return String.format("jid: %s presence: %d status: %s", jid, presence, status);
	}

	/**
	 * Values 2 and 4 show online, 5 shows do-not-disturb, and 3, 6 and 7 show away; anything else,
	 * such as the -1 that XmppRoster.createPresence uses, gets the empty-status icon.
	 */
	public static int getPresenceIcon(int presence) {

		int imgRes;
		switch (presence) {
		case 2:
		case 4:
			imgRes = R.drawable.ic_list_contact_online;
			break;

		case 5:
			imgRes = R.drawable.ic_list_contact_dnd;
			break;

		case 3:
		case 6:
		case 7:
			imgRes = R.drawable.ic_list_contact_away;
			break;

		default:
			imgRes = R.drawable.ic_list_contact_status_empty;
			break;
		}
		return imgRes;
	}
}
