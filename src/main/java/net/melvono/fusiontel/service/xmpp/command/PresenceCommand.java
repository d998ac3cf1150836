/*
 * Publishes this user's presence code and status text, then reports the same values to the
 * dispatcher. It is built with priority 0, so the comparator orders it ahead of default-priority
 * (1) and vCard (2) commands.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class PresenceCommand extends XmppCommand {

	public int presence;
	public String status;
	
	public PresenceCommand(XmppAccount account, int presence, String status) {
		super(account, 0);
		this.presence = presence;
		this.status = status;
	}

	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - sending presence: %d status: %s", presence, status));
		// The dispatcher is told only after sendPresence returns, so if it throws, onPresenceSent
		// is never called.
		connection.sendPresence(presence, status);
		dispatcher.onPresenceSent(getAccount(), presence, status);
	}
	
	@Override
	public String toString() {
		return String.format("Presence: %d Status: %s", presence, status);
	}

}
