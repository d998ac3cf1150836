/*
 * Receives Smack message packets, logs each one, and passes those with a non-blank sender and body
 * to the listeners of the connection it was built with, as an XmppMessage. createFilter gives a
 * filter that admits only chat and normal messages. When the listener is registered with that
 * filter, other packet kinds never reach the cast in processPacket.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.util.StringUtil;

class MessageListener implements PacketListener {

	final AsmackXmppConnection connection;

	MessageListener(AsmackXmppConnection connection) {
		this.connection = connection;
	}

	private String formatMessageLog(Message message) {
		String result = String.format(
				"XMPP asmack - message packet received type: %s sender: %s body: %s",
				new Object[]{message.getType(), message.getFrom(), message.getBody()});
		return result;
	}

	/**
	 * Groupchat, headline and error messages fail this filter.
	 */
	public PacketFilter createFilter() {
		return new OrFilter(new MessageTypeFilter(Message.Type.chat), new MessageTypeFilter(Message.Type.normal));
	}

	@Override
	public void processPacket(Packet packet) {
		// The unchecked cast throws ClassCastException for any packet that is not a Message.
		Message message = (Message) packet;
		String log = formatMessageLog(message);
		Logger.debug(log);
		String text = message.getBody();
		String sender = message.getFrom();
		// A message without a body or without a sender is logged but never forwarded.
		if (StringUtil.isBlank(sender) || StringUtil.isBlank(text)) {
			return;
		}
		XmppMessage xmppMessage = new XmppMessage(sender, text);
		connection.listeners.onMessage(connection, xmppMessage);
	}
}
