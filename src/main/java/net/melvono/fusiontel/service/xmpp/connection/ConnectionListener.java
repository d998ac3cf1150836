package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

/**
 * <p>Use connection listeners to receive events on the status of the 
 * particular XMPP server you're connected to.</p>
 */
public interface ConnectionListener {
	
	/**
	 * Connection is established. It doesn't notify that connection is still open (it could be closed 
	 * immediately afterwards).
	 * 
	 * @param connection
	 * @see ConnectionStateCallback
	 */
	void onConnected(XmppConnection connection);
	
	/**
	 * Status of a user was changed.
	 * 
	 * @param jid jid of user whose status was changed
	 */
	void onStatusChanged(XmppConnection connection, String jid);
	
	/**
	 * Contact was changed.
	 * 
	 * @param avatarInfo
	 */
	void onContactChanged(XmppConnection connection, XmppAvatarInfo avatarInfo);
	
	/**
	 * Avatar was changed. 
	 * 
	 * @param avatarInfo
	 * @param avatar avatar data
	 */
	void onAvatarChanged(XmppConnection connection, XmppAvatarInfo avatarInfo, byte[] avatar);
	
	/**
	 * Error occured. Some errors are critical, some are recoverable.
	 * For recoverable errors reconnection is tried in cycle (the period is doubled prior to 
	 * every trial). If reconnection is impossible for the error code, no more reconnections 
	 * will be tried.
	 * 
	 * @param connection
	 * @param error XMPP error info
	 */
	void onConnectionError(XmppConnection connection, XmppError error);
	
	/**
	 * Incoming message. ListenerBroadcaster calls each registered listener in turn on the calling
	 * thread. An exception from one listener stops delivery to the remaining ones and propagates
	 * to the caller.
	 */
	void onMessage(XmppConnection connection, XmppMessage message);

	/**
	 * The server closed the connection without an error.
	 */
	void onConnectionClosed(XmppConnection connection);

	/**
	 * A contact asks to subscribe to this user's presence.
	 * 
	 * @param jid jid of the contact asking
	 */
	void onSubscriptionRequest(XmppConnection connection, String jid);
}
