/*
 * Sends each XMPP chat message on its own XmppSendThread. On creation it registers an
 * XmppSendListener with the XMPP manager, so messages the manager reports as sent are marked in
 * the repository.
 */
package net.melvono.fusiontel.messages;

import net.melvono.fusiontel.VippieApplication;

public class XmppMessageSender {

	private final XmppSendListener listener = new XmppSendListener(this);
	
	public XmppMessageSender() {
		registerListener();
	}
	
	public void registerListener() {
		VippieApplication.getXmppManager().addConnectionListener(listener);
	}
	
	public void sendXmpp(String address, String body, long timeout) {
		new XmppSendThread(this, address, body, timeout).start();
	}
}
