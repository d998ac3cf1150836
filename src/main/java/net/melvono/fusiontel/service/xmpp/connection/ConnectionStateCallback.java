package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * Interface for objects interested in changes to connection state.
 */
public interface ConnectionStateCallback {

	/**
	 * Connection was established.
	 * 
	 * @param session 
	 */
	void onConnected(XmppConnection session);

	/**
	 * Error occured and no reconnection will be tried for it.
	 * 
	 * @param session 
	 * @param error error
	 */
	void onConnectionError(XmppConnection session, XmppError error);

	/**
	 * Session is about to be terminated as a result of disconnect() method call.
	 * 
	 * @param session 
	 */
	void onDisconnecting(XmppConnection session);

	/**
	 * Session was closed.
	 * 
	 * @param session
	 */
	void onSessionClosed(XmppConnection session);
	
	/**
	 * Connection attempt is about to be started.
	 */
	void onReset();

}
