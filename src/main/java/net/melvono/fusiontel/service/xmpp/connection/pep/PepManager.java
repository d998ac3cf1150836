package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PepManager {

	private Map listeners = new HashMap();
	private PepPacketListener listener;
	private XMPPConnection connection;
	
	/**
	 * Puts the packet listener on the connection, so PEP messages reach the listeners.
	 */
	public PepManager(XMPPConnection connection) {
		this.connection = connection;
		listener = new PepPacketListener();
		listener.pepManager = this;
		connection.addPacketListener(listener, new PacketExtensionFilter("event", "http://jabber.org/protocol/pubsub#event"));
	}
	
	/**
	 * Takes the packet listener off the connection, so PEP messages no longer reach the listeners.
	 */
	public void detach() {
		connection.removePacketListener(listener);
	}
	
	public void removeListener(String node, PepListener pepListener) {
        listenersFor(node).remove(pepListener);
    }

    /**
     * Creates a node's set on first lookup, under the map's lock, so two callers never get
     * different sets. Copy-on-write sets let dispatch iterate while listeners are added or
     * removed.
     */
    final Set listenersFor(String node) {
        synchronized (listeners) {
        	Set set = (Set) listeners.get(node);
            if (set == null) {
                set = new CopyOnWriteArraySet();
                listeners.put(node, set);
            }
            return set;
        }
    }
}
