/*
 * Base for queued XMPP operations. Each command holds the account it belongs to and a priority,
 * and each subclass implements execute against a connection and an event dispatcher. Priority
 * defaults to 1 when the one-argument constructor is used.
 */
package net.melvono.fusiontel.service.xmpp.command;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public abstract class XmppCommand {
	
	/**
	 * Lower values are polled first by the executor's comparator; the subclasses here use 0, 1 and
	 * 2.
	 */
	private int priority = 1;
	private XmppAccount account;
	
	public XmppCommand(XmppAccount account)
	{
		this.account = account;
	}
	
	public XmppCommand(XmppAccount account, int priority)
	{
		this.account = account;
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
	
	public XmppAccount getAccount()
	{
		return account;
	}
	
	public abstract void execute (XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException;

}
