package net.melvono.fusiontel.service.xmpp.connection.pep;

import d.b.a.ah;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PepManager {

	private Map listeners;
	private PepPacketListener listener;
	private ah connection;
	
	/**
	 * Hooks the packet listener onto the connection so that PEP messages reach the listeners found
	 * by listenersFor.
	 */
	public void attach() {
		connection.a(listener);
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
