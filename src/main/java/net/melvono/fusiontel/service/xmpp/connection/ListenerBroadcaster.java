/*
 * Fans each connection event out to every registered listener, in insertion order, on the calling
 * thread. Because the set is a CopyOnWriteArraySet, listeners can be added or removed while an
 * event is being delivered. The running loop keeps iterating over the snapshot taken when it
 * started, and the change applies from the next event. Adding the same listener twice keeps one
 * entry, so it is called once per event.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

/**
 * Implementation of connection listener interface notifying all
 * listeners added to the listener collection.
 */
public class ListenerBroadcaster implements ConnectionListener {

	/**
	 * This is a raw type. Every entry arrives through addListener, which accepts only
	 * ConnectionListener, so the casts in the loops hold.
	 */
	private final Set listeners = new CopyOnWriteArraySet();
	
	@Override
	public void onConnected(XmppConnection connection) {	
		// A listener that throws stops the loop, so the listeners after it do not receive this
		// event and the exception reaches the caller.
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onConnected(connection);
		}
	}

	@Override
	public void onConnectionError(XmppConnection connection, XmppError error) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			// For the handler's own ManagerListener, this call may start a reconnection or report
			// a final error to the callback.
			listener.onConnectionError(connection, error);
		}
	}

	@Override
	public void onMessage(XmppConnection connection, XmppMessage message) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onMessage(connection, message);
		}
	}

	@Override
	public void onStatusChanged(XmppConnection connection, String jid) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onStatusChanged(connection, jid);
		}
	}

	@Override
	public void onAvatarChanged(XmppConnection connection, XmppAvatarInfo avatarInfo, byte[] bytes) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onAvatarChanged(connection, avatarInfo, bytes);
		}
	}

	@Override
	public void onContactChanged(XmppConnection connection, XmppAvatarInfo avatarInfo) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onContactChanged(connection, avatarInfo);
		}
	}
	
	@Override
	public void onConnectionClosed(XmppConnection connection) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onConnectionClosed(connection);
		}
	}

	@Override
	public void onSubscriptionRequest(XmppConnection connection, String jid) {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ConnectionListener listener = (ConnectionListener) iterator.next();
			listener.onSubscriptionRequest(connection, jid);
		}
	}

	public void addListener(ConnectionListener listener)
	{
		// Duplicates are detected with equals, so a listener equal to one already present is not
		// added again.
		this.listeners.add(listener);
	}
	
	public void removeListener(ConnectionListener listener)
	{
		// Removing a listener that is not registered has no effect.
		this.listeners.remove(listener);
	}

}
