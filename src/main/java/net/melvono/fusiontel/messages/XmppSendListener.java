/*
 * Marks an XMPP message as sent once the manager reports it. The stored ContactRecord is taken
 * from the message tag that XmppSendThread set, given status 4 and saved through the application's
 * repository.
 */
package net.melvono.fusiontel.messages;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppListenerAdapter;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

class XmppSendListener extends XmppListenerAdapter {

	final XmppMessageSender owner;
	
	XmppSendListener(XmppMessageSender owner) {
		this.owner = owner;
	}
	
	@Override
	public void onMessageSent(XmppAccount from, XmppMessage msg) {
		ContactRecord m = (ContactRecord) msg.getTag();
		Logger.debug(String.format("XMPP sender - message sent: %s", m));
		// mark as sent
		m.setStatus(4);
		VippieApplication.getMessageRepository().updateMessage(m);
	}
}
