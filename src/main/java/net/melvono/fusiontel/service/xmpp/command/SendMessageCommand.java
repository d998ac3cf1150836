/*
 * Sends one message through the connection and then reports it to the dispatcher as sent. It is
 * created with priority 0, the lowest value, so it is polled before priority 1 and 2 commands.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class SendMessageCommand extends XmppCommand {

	private XmppMessage message;
	
	public SendMessageCommand(XmppAccount account, XmppMessage message) {
		super(account, 0);
		this.message = message;
	}

	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - sending message: %s", message));
		connection.sendMessage(message);
		// This is reached only when sendMessage returns without throwing, so a failed send fires
		// no onMessageSent.
		dispatcher.onMessageSent(getAccount(), message);
	}

}
