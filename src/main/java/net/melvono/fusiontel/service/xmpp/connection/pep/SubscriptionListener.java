/*
 * Watches presence packets for an AsmackXmppConnection and reports subscribe requests to its
 * listeners. createFilter supplies the filter that this listener is meant to be registered with.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.util.StringUtil;

class SubscriptionListener implements PacketListener {

	final AsmackXmppConnection connection;

	SubscriptionListener(AsmackXmppConnection connection) {
		this.connection = connection;
	}

	public PacketFilter createFilter() {
		// The filter matches Presence packets, which is the type processPacket casts to.
		return new PacketTypeFilter(Presence.class);
	}

	@Override
	public void processPacket(Packet packet) {
		Presence presence = (Presence) packet;
		// Other presence types, such as available or unsubscribe, are ignored.
		if (presence.getType() == Presence.Type.subscribe) {
			String sender = presence.getFrom();
			// A request with a null or blank sender is dropped without any notice.
			if (!StringUtil.isBlank(sender)) {
				Logger.debug(String.format("XMPP asmack - subscription request arrived from: %s", new Object[]{sender}));
				connection.listeners.onSubscriptionRequest(connection, sender);
			}
		}
	}
}
