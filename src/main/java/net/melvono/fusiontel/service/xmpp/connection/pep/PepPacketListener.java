package net.melvono.fusiontel.service.xmpp.connection.pep;

import java.util.Iterator;

import com.voipswitch.util.Logger;

/**
 * Dispatches PEP event messages to the listeners registered for the item's node.
 */
class PepPacketListener implements d.b.a.m {
	
	PepManager pepManager;
	
	@Override
	public void a(d.b.a.c.k packet) {
		Logger.verbose(String.format("Processing packet: %s", packet));
        if (packet instanceof d.b.a.c.f) {
        	d.b.a.c.f message = (d.b.a.c.f) packet;
        	PepEvent pepEvent = (PepEvent) message.c("event", "http://jabber.org/protocol/pubsub#event");
            if (pepEvent != null) {
                Logger.warn(String.format("AsmackPEPHandler - packet received: %s", packet));
                // The node is the payload namespace (see PepItem), e.g. urn:xmpp:avatar:data. A
                // node with no listeners yields an empty set, so nothing runs.
                String nodeId = pepEvent.getItem().b();
                Iterator iter = pepManager.listenersFor(nodeId).iterator();
                while (iter.hasNext()) {
                    ((PepListener) iter.next()).onPepEvent(message.j(), pepEvent);
                }
            }
        }
	}
}
