/*
 * Installs each roster fetched by RosterCommand on the AccountHandler. It takes the handler's lock
 * because setRoster requires the caller to hold it.
 */
package net.melvono.fusiontel.service.xmpp.core;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppListenerAdapter;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

class RosterCallback extends XmppListenerAdapter {

	final AccountHandler owner;

	RosterCallback(AccountHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onRosterChanged(XmppAccount account, XmppRoster roster) {
		Logger.info("XMPP account handler - roster retrieved");
		synchronized (this.owner.lock) {
			this.owner.setRoster(roster);
		}
	}
}
