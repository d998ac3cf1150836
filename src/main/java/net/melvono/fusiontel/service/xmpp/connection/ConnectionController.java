/*
 * Contract for starting, stopping and checking a connection for one account, with state changes
 * reported through the callback passed to connect.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/**
 * Connection wrapper.
 */
public interface ConnectionController {

	void connect(XmppAccount account, XmppConnection session, ConnectionStateCallback callback);

	void disconnect();

	void keepAliveInBackground();

	boolean isConnected();
	
}
