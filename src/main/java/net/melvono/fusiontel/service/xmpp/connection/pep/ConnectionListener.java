/*
 * Logs each Smack connection event and passes two of them on to connection.listeners. A normal
 * close becomes onConnectionClosed. A close on error becomes onConnectionError with XmppError code
 * 9, and the exception itself is only logged. Reconnection events are logged or ignored, and none
 * of them reach a listener.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * Forwards connection lifecycle events to the owning AsmackXmppConnection's listener.
 */
class ConnectionListener implements org.jivesoftware.smack.ConnectionListener {

	final AsmackXmppConnection connection;

	ConnectionListener(AsmackXmppConnection connection) {
		this.connection = connection;
	}

	@Override
	public void connectionClosed() {
		Logger.warn("XMPP asmack - connection closed");
		connection.listeners.onConnectionClosed(connection);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Logger.warn(String.format("XMPP asmack - connection closed on error: %s", new Object[]{e}));
		connection.listeners.onConnectionError(connection, new XmppError(9));
	}

	@Override
	public void reconnectionSuccessful() {
		Logger.debug("XMPP asmack - reconnection successful");
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
}
