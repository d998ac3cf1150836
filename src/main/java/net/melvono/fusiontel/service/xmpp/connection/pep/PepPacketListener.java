/*
 * Receives pubsub#event messages that PepManager filtered from the connection and dispatches each
 * to the PEP listeners registered for its node. The node comes from the item's namespace, which
 * PepItem copies from the payload.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.Iterator;

import com.voipswitch.util.Logger;

class PepPacketListener implements PacketListener {
	
	PepManager pepManager;
	
	@Override
	public void processPacket(Packet packet) {
		Logger.verbose(String.format("Processing packet: %s", packet));
        if (packet instanceof Message) {
        	Message message = (Message) packet;
        	PepEvent pepEvent = (PepEvent) message.getExtension("event", "http://jabber.org/protocol/pubsub#event");
            if (pepEvent != null) {
                Logger.warn(String.format("AsmackPEPHandler - packet received: %s", packet));
                // listenersFor creates an empty set for a node with no listeners, so an unknown
                // node reaches no one. Because the set is a CopyOnWriteArraySet, listeners can be
                // added or removed during this loop.
                String nodeId = pepEvent.getItem().getNamespace();
                Iterator iter = pepManager.listenersFor(nodeId).iterator();
                while (iter.hasNext()) {
                    ((PepListener) iter.next()).onPepEvent(message.getFrom(), pepEvent);
                }
            }
        }
	}
}
