/*
 * Builds one handler per account. Each handler gets its own ConnectionHandler and its own
 * DispatcherHolder, and every holder points at the dispatcher given to the constructor, so events
 * from all handlers reach the same listeners.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionHandler;
import net.melvono.fusiontel.service.xmpp.facebook.FacebookAccountHandler;

class DefaultAccountHandlerFactory implements AccountHandlerFactory {

	private XmppEventDispatcher dispatcher;

	public DefaultAccountHandlerFactory(XmppEventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public AccountHandler createHandler(XmppAccount account) {

		DispatcherHolder holder = new DispatcherHolder();
		holder.setDispatcher(dispatcher);

		ConnectionHandler connection = new ConnectionHandler();

		// FACEBOOK accounts get the FacebookAccountHandler subclass; every other type gets a plain
		// AccountHandler.
		switch (account.getAccountType()) {
		case FACEBOOK:
			return new FacebookAccountHandler(account, connection, holder);
		default:
			return new AccountHandler(account, connection, holder);
		}
	}
}
