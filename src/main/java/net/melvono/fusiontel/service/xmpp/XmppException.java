/*
 * Checked exception carrying an XmppError, whose code callers read through getError; toString
 * delegates to that error.
 */
package net.melvono.fusiontel.service.xmpp;

public class XmppException extends Exception {
	private XmppError error;

	public XmppException(XmppError error) {
		this.error = error;
	}

	public XmppError getError() {
		return error;
	}

	public String toString() {
		return error.toString();
	}
}
