/*
 * A queued command that asks the connection to add one contact. It holds the account and contact
 * until a worker runs it. It keeps the base priority of 1 and sends no event to the dispatcher.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class AddContactCommand extends XmppCommand {

	private XmppContact contact;
	
	public AddContactCommand(XmppAccount account, XmppContact contact)
	{
		super(account);
		this.contact = contact;
	}
	
	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - adding contact %s", contact));
		// Any XmppException from the connection propagates out of execute, and no dispatcher event
		// is fired in either case.
		connection.addContact(contact);
	}

}
