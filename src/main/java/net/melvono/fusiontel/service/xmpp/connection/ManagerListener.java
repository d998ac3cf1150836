/*
 * Listener that ConnectionHandler attaches to its session. A successful connect stops the
 * handler's connection thread, and a connection error is routed into reconnection or a final error
 * report.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * <p>Connection listener: notifies core and stops internal reconnection.</p>
 */
class ManagerListener extends ConnectionListenerAdapter {
	
	final ConnectionHandler manager;

	ManagerListener(ConnectionHandler manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void onConnected(XmppConnection connection)
	{
		manager.stateNotifier.cancelConnection(connection);
	}
	
	@Override
	public void onConnectionError(XmppConnection connection, XmppError error)
	{
		// onSessionClosed goes out before notifyError, so the callback learns of the closure
		// before any retry is scheduled or any final error is sent.
		manager.notifySessionClosed(connection); // notifies
		manager.stateNotifier.notifyError(connection, error); // sets reconnection and notifies
	}
	
}
