/*
 * Declares how an AccountHandler is built for one XMPP account.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

interface AccountHandlerFactory {

	AccountHandler createHandler(XmppAccount account);
}
