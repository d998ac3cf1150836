package net.melvono.fusiontel.service.xmpp.pep;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;

/**
 * Turns presence packets carrying a vcard-temp:x:update extension into contact-changed events, but
 * only for senders other than this connection's own user.
 */
class VCardUpdateListener implements d.b.a.m {

	final AsmackConnection connection;

	VCardUpdateListener(AsmackConnection connection) {
		this.connection = connection;
	}

	@Override
	public void a(d.b.a.c.k packet) {
		if (packet instanceof d.b.a.c.m) {
			d.b.a.c.m presence = (d.b.a.c.m) packet;
			d.b.a.c.l x = presence.c("x", "vcard-temp:x:update");
			if (x != null) {
				VCardUpdate vcardupdate = (VCardUpdate) x;
				if (vcardupdate != null) {
					String from = d.b.a.g.i.d(presence.j());
					// The sender is reduced through d.b.a.g.i.d before comparing it with the
					// connection's user; a match produces no event.
					if (!connection.getUser().equals(from)) {
						String hash = vcardupdate.getHash();
						// A null or empty hash produces no event.
						if ((hash != null) && (!hash.equals(""))) {
							XmppAvatarInfo info = new XmppAvatarInfo(from, hash);
							Logger.debug(String.format("vCard:x:update ready!", new Object[]{info}));
							connection.listener.onContactChanged(connection, info);
						}
					}
				}
			}
		}
	}
}
