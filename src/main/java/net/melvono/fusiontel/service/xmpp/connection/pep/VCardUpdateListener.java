/*
 * Watches presence packets for a vcard-temp:x:update extension. A non-empty photo hash from
 * another user is turned into an XmppAvatarInfo and reported to the connection's listeners as
 * onContactChanged. Non-presence packets, packets without the extension and empty hashes produce
 * nothing.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;

class VCardUpdateListener implements PacketListener {

	final AsmackXmppConnection connection;

	VCardUpdateListener(AsmackXmppConnection connection) {
		this.connection = connection;
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Presence) {
			Presence presence = (Presence) packet;
			PacketExtension x = presence.getExtension("x", "vcard-temp:x:update");
			if (x != null) {
				// The cast needs the extension to have been parsed as VCardUpdateExtension, so a
				// provider for this element and namespace must be registered with Smack.
				VCardUpdateExtension vcardupdate = (VCardUpdateExtension) x;
				if (vcardupdate != null) {
					// For example, a sender of user@host/resource becomes user@host.
					String from = StringUtils.parseBareAddress(presence.getFrom());
					// The sender is reduced to its bare address before comparing it with the
					// connection's user; a match produces no event.
					if (!connection.getJid().equals(from)) {
						String hash = vcardupdate.getPhoto();
						if ((hash != null) && (!hash.equals(""))) {
							XmppAvatarInfo info = new XmppAvatarInfo(from, hash);
							Logger.debug(String.format("vCard:x:update ready!", new Object[]{info}));
							connection.listeners.onContactChanged(connection, info);
						}
					}
				}
			}
		}
	}
}
