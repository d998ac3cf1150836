/*
 * A queued command that removes one contact through the connection, holding the account and
 * contact until it is executed. It keeps the default priority of 1 and reports nothing to the
 * dispatcher.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class DeleteContactCommand extends XmppCommand {

	private XmppContact contact;
	
	public DeleteContactCommand(XmppAccount account, XmppContact contact)
	{
		super(account);
		this.contact = contact;
	}
	
	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - deleting contact %s", contact));
		// An XmppException here propagates out of execute, so the failure reaches the command
		// worker, which logs it and moves on to the next command.
		connection.deleteContact(contact);
	}

}
