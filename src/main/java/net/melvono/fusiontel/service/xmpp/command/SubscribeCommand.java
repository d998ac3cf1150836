/*
 * Sends a presence subscription request for one JID through the connection. It runs at the default
 * priority of 1 and reports nothing to the dispatcher. Its toString supplies the JID for the
 * worker's error log.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class SubscribeCommand extends XmppCommand {

	private String jid;
	
	public SubscribeCommand(XmppAccount account, String jid) {
		super(account);
		this.jid = jid;
	}

	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - sending subsription request to: %s", jid));
		connection.subscribe(jid);
	}
	
	@Override
	public String toString() {
		return String.format("Subscription request: %s", jid);
	}

}
