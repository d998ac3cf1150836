/*
 * Binds one XmppConnection to one ConnectionListener so that callers can raise contact and avatar
 * events without holding either object. Each notify method passes the stored connection as the
 * source of the event.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionListener;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;

public class OutgoingSender {

	private XmppConnection connection;
	private ConnectionListener callback;

	public OutgoingSender(XmppConnection connection, ConnectionListener callback) {
		this.connection = connection;
		this.callback = callback;
	}

	public void notifyContactChanged(XmppAvatarInfo info) {
		callback.onContactChanged(connection, info);
	}

	public void notifyAvatarChanged(XmppAvatarInfo info, byte[] data) {
		callback.onAvatarChanged(connection, info, data);
	}
}
