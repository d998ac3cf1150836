/*
 * Sends one XMPP message off the calling thread. run either reloads an existing record by
 * messageId or stores a new outgoing one, then sends it with the record as the message tag so
 * XmppSendListener can mark it sent. A record whose insert failed (id below 0) is only logged and
 * not sent, and any exception in run is logged and ends the thread.
 */
package net.melvono.fusiontel.messages;

import java.util.Calendar;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.xmpp.XmppMessage;

class XmppSendThread extends Thread {

	final XmppMessageSender owner;
	private String recipient;
	private String body;
	/**
	 * No code here ever assigns this field, so it stays null and run always takes the create path.
	 */
	private Long messageId;
	/**
	 * The constructor overwrites this, and the value is passed unchanged to the XMPP manager's
	 * sendMessage.
	 */
	private long timeout = -1;
	
	public XmppSendThread(XmppMessageSender owner, String recipient, String body, long timeout) {
		super(XmppSendThread.class.getSimpleName());
		this.owner = owner;
		this.recipient = recipient;
		this.body = body;
		this.timeout = timeout;
	}
	
	@Override
	public void run() {
		try {
			ContactRecord message = null;
			if (messageId != null) {
				Logger.debug(String.format("XMPP sender - getting message with id: %d", messageId));
				message = loadMessage(messageId);
			}
			else {
				Logger.debug(String.format("XMPP sender - adding message to repo: %s", body));
				message = createMessage();
			}
			if (message != null) {
				Logger.debug(String.format("XMPP sender - sending message: %s", message));
				sendXmppMessage(message);
			}
			else {
				Logger.warn(String.format("XMPP sender - repo problem: %s", body));
			}
			
		}
		catch (Exception e) {
			Logger.exception(e);
		}
		
	}
	
	private ContactRecord loadMessage(long id) {
		// Type 1 selects the XMPP table.
		return VippieApplication.getMessageRepository().getMessage(1, id);
	}
	
	private ContactRecord createMessage() {
		ContactRecord msg = ChatMessage.outgoing(1, recipient, body, Calendar.getInstance().getTime());
		ContactRecord result = VippieApplication.getMessageRepository().insertMessage(msg);
		// This relies on a failed insert leaving -1 as the id.
		if (!isSaved(result)) {
			result = null;
		}
		return result;
	}
	
	private boolean isSaved(ContactRecord message) {
		return (message.getId() >= 0);
	}
	
	private void sendXmppMessage(ContactRecord record) {
		// The recipient and body are sent as given to the constructor, not read from the stored
		// record.
		XmppMessage msg = new XmppMessage(recipient, body);
		msg.setTag(record);
		
		try {
			// Send errors are logged and the stored record is marked failed (status 32).
			VippieApplication.getXmppManager().sendMessage(msg, timeout);
		}
		catch (Exception e) {
			Logger.exception(e);
			record.setStatus(32);
			VippieApplication.getMessageRepository().updateMessage(record);
		}	
	}
}
