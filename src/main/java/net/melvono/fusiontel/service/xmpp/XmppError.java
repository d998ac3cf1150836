/*
 * Wraps a numeric XMPP error code; toString renders it as "XmppError: " followed by the code.
 */
package net.melvono.fusiontel.service.xmpp;

public class XmppError {
	private int code;

	public XmppError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String toString() {
		return String.format("XmppError: %d", code);
	}
}
