/*
 * Account handler for Facebook accounts. It differs from AccountHandler only in how presence is
 * set: it queues a FacebookPresence command, and every other command goes through the base class.
 */
package net.melvono.fusiontel.service.xmpp.facebook;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionController;
import net.melvono.fusiontel.service.xmpp.core.AccountHandler;
import net.melvono.fusiontel.service.xmpp.core.DispatcherHolder;

public class FacebookAccountHandler extends AccountHandler {

	public FacebookAccountHandler(XmppAccount account, ConnectionController connector,
			DispatcherHolder dispatcherHolder) {
		super(account, connector, dispatcherHolder);
	}

	@Override
	public void setPresence(int presence, String status) throws XmppException {
		synchronized (lock) {
			checkConnected();
			try {
				FacebookPresence fbPresence = new FacebookPresence(
						getAccount(), presence, status);
				commandQueue.submit(fbPresence);
			} catch (Exception e) {
				// As in the base class, submit failures are logged and not thrown.
				Logger.exception(e);
			}
		}
	}
}
