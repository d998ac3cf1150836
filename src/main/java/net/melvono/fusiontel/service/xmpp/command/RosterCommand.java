/*
 * Fetches the roster from the connection and hands that one roster object to two receivers: first
 * the listener given at construction, then the dispatcher. It runs at the default priority of 1.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppConnectionListener;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class RosterCommand extends XmppCommand {

	private XmppConnectionListener listener;	
	
	public RosterCommand(XmppAccount account, XmppConnectionListener listener) {
		super(account);
		this.listener = listener;
	}

	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug("XMPP connection - roster retrieve");
		XmppRoster roster = connection.getRoster();
		// The listener is notified before the dispatcher. If getRoster throws, neither is called,
		// and if the listener throws, the dispatcher is skipped.
		listener.onRosterChanged(getAccount(), roster);
		dispatcher.onRosterReceived(getAccount(), roster);
	}

}
