/*
 * Gives every listener method an empty body, so a subclass overrides only the events it needs;
 * ManagerListener overrides just onConnected and onConnectionError. Any event that is not
 * overridden is dropped without effect.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

/**
 * Implementation of connection listener interface for empty methods.
 */
public class ConnectionListenerAdapter implements ConnectionListener {

	@Override
	public void onConnected(XmppConnection connection) {	
	}

	@Override
	public void onConnectionError(XmppConnection connection, XmppError error) {
	}

	@Override
	public void onMessage(XmppConnection connection, XmppMessage message) {
	}

	@Override
	public void onStatusChanged(XmppConnection connection, String jid) {
	}

	@Override
	public void onAvatarChanged(XmppConnection connection, XmppAvatarInfo avatarInfo, byte[] bytes) {
	}

	@Override
	public void onContactChanged(XmppConnection connection, XmppAvatarInfo avatarInfo) {
	}

	/**
	 * A subclass that must react when the server closes without an error has to override this,
	 * because the default ignores it.
	 */
	@Override
	public void onConnectionClosed(XmppConnection connection) {
	}

	@Override
	public void onSubscriptionRequest(XmppConnection connection, String jid) {
	}

}
