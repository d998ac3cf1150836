/*
 * Calls keepAlive once on the session given at construction;
 * ConnectionHandler.keepAliveInBackground runs it on a new thread. A null session is skipped, and
 * an XmppException is only logged.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppException;

/**
 * Sends a keep alive ping on the given session.
 */
class DisconnectTask implements Runnable  {

	private XmppConnection session;

	public DisconnectTask(XmppConnection connection){
		this.session = connection;
	}

	@Override
	public void run() {
		try {
			if(session != null)
				session.keepAlive();
		} catch (XmppException e) {
			Logger.debug(e.getMessage());
		}


	}

}
