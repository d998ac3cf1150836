/*
 * Abstract XMPP client session that the commands and the connection handler call into. Subclasses
 * supply the protocol operations, while this base owns the broadcaster that delivers connection
 * events to listeners. ConnectionHandler registers its own listener here when it adopts a session
 * and removes it when it replaces that session.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

/**
 * <p>XMPP connection used by commands and by the connection handler.</p> 
 */
public abstract class XmppConnection {

	public ListenerBroadcaster listeners = new ListenerBroadcaster();

	public void addListener(ConnectionListener listener)
	{
		this.listeners.addListener(listener);
	}
	
	public void removeListener(ConnectionListener listener)
	{
		this.listeners.removeListener(listener);
	}

	/**
	 * Keep alive ping. Must be prepared for exception thrown from this method.
	 */
	public void keepAlive() throws XmppException 
	{
		// do nothing by default
	}	

	/**
	 * ConnectionOpenThread calls this with settings from XmppConfigRegistry. An XmppException
	 * thrown here is passed to the notifier, which may schedule a retry.
	 */
	public abstract void connect(String host, int port, String serviceName, String login, String password, String resource, boolean sslEnabled) throws XmppException;

	/**
	 * ConnectionHandler calls this before starting each new connection thread and on disconnect;
	 * any exception it throws is caught and logged there.
	 */
	public abstract void disconnect();
	
	/**
	 * CommandWorker polls no commands while this returns false, and it checks again only when the
	 * executor's monitor is notified.
	 */
	public abstract boolean isConnected();
	
	public abstract void addContact(XmppContact contact) throws XmppException;
	
	public abstract void deleteContact(XmppContact contact) throws XmppException;
	
	public abstract XmppRoster getRoster() throws XmppException;
	
	public abstract void sendPresence(int presence, String status) throws XmppException;

	public abstract void subscribe(String jid) throws XmppException;
	
	public abstract VCard getVCard(String jid) throws XmppException;
	
	public abstract void sendMessage(XmppMessage message) throws XmppException;
	
}
