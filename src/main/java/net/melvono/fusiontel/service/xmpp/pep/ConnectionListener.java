package net.melvono.fusiontel.service.xmpp.pep;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * Forwards connection lifecycle events to the owning AsmackConnection's listener.
 */
class ConnectionListener implements d.b.a.i {

	final AsmackConnection connection;

	ConnectionListener(AsmackConnection connection) {
		this.connection = connection;
	}

	@Override
	public void a() {
		Logger.warn("XMPP asmack - connection closed");
		connection.listener.onConnectionClosed(connection);
	}

	/**
	 * Every exception is reported as the same XmppError(9); the exception itself only reaches the
	 * log.
	 */
	@Override
	public void a(Exception e) {
		Logger.warn(String.format("XMPP asmack - connection closed on error: %s", new Object[]{e}));
		connection.listener.onConnectionError(connection, new XmppError(9));
	}

	@Override
	public void b() {
		Logger.debug("XMPP asmack - reconnection successful");
	}
}
