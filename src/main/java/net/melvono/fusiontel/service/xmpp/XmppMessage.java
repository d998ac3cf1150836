/*
 * Chat message holding the full JID, its bare form and the body, plus an arbitrary tag object that
 * the caller can attach.
 */
package net.melvono.fusiontel.service.xmpp;

public class XmppMessage {
	private String jid;
	private String bareJid;
	private String body;
	private Object tag;

	public XmppMessage(String jid, String body) {
		this.jid = jid;
		bareJid = stripResource(jid);
		this.body = body;
	}

	private String stripResource(String jid) {
		int slashPos = jid.lastIndexOf('/');
		return slashPos >= 0 ? jid.substring(0, slashPos) : jid;
	}

	public String getBareJid() {
		return bareJid;
	}

	public String getBody() {
		return body;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public String toString() {
		return String.format("jid: %s body: %s", jid, body);
	}
}
