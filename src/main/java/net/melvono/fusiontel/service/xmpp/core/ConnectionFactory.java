/*
 * Chooses the connection implementation for an account; AccountHandler calls it once per
 * transport.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.connection.pep.AsmackXmppConnection;
import net.melvono.fusiontel.service.xmpp.facebook.FacebookAuthHandler;

class ConnectionFactory {

	/**
	 * Facebook accounts get a FacebookAuthHandler. Every other account type gets a plain
	 * AsmackXmppConnection.
	 */
	public XmppConnection createConnection(XmppAccount account) {
		// FacebookAuthHandler is itself an AsmackXmppConnection that changes only how credentials
		// are sent, so both branches give the same kind of transport.
		if (account.getAccountType() == AccountType.FACEBOOK)
			return new FacebookAuthHandler(account);
		else
			return new AsmackXmppConnection();
	}
}
