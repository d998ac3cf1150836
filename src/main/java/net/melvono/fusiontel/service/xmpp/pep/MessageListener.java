package net.melvono.fusiontel.service.xmpp.pep;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.util.StringUtil;

/**
 * Forwards incoming messages with a non-blank sender and body to the connection's listener.
 */
class MessageListener implements d.b.a.m {

	final AsmackConnection connection;

	MessageListener(AsmackConnection connection) {
		this.connection = connection;
	}

	private String formatMessageLog(d.b.a.c.f message) {
		String result = String.format(
				"XMPP asmack - message packet received type: %s sender: %s body: %s",
				new Object[]{message.a(), message.j(), message.c()});
		return result;
	}

	public d.b.a.b.d_2 createFilter() {
		return new d.b.a.b.b_2(new d.b.a.b.a_2(d.b.a.c.j.chat), new d.b.a.b.a_2(d.b.a.c.j.normal));
	}

	@Override
	public void a(d.b.a.c.k packet) {
		// The unchecked cast throws ClassCastException for any packet that is not a d.b.a.c.f.
		d.b.a.c.f message = (d.b.a.c.f) packet;
		// Logging happens before validation, so dropped messages still show up in debug output.
		String log = formatMessageLog(message);
		Logger.debug(log);
		String text = message.c();
		String sender = message.j();
		// Messages with a blank sender or body are dropped without notifying the listener.
		if (StringUtil.isBlank(sender) || StringUtil.isBlank(text)) {
			return;
		}
		XmppMessage xmppMessage = new XmppMessage(sender, text);
		connection.listener.onMessage(connection, xmppMessage);
	}
}
