/*
 * No-op implementation of every XmppConnectionListener callback, so a listener can extend this
 * class and override only the events it handles. Every body is empty, so any event that is not
 * overridden is dropped, and a bare instance ignores all events.
 */
package net.melvono.fusiontel.service.xmpp;

public class XmppListenerAdapter implements XmppConnectionListener {

	@Override
	public void onContactRemoved(XmppAccount xmppAccount, String jid) {
	}

	@Override
	public void onPresenceSent(XmppAccount xmppAccount, int presence, String status) {
	}

	@Override
	public void onAccountConnected(XmppAccount xmppAccount) {
	}

	@Override
	public void onAccountDisconnected(XmppAccount xmppAccount) {
	}

	@Override
	public void onAccountReset(XmppAccount xmppAccount) {
	}

	@Override
	public void onRosterChanged(XmppAccount xmppAccount, XmppRoster roster) {
	}

	@Override
	public void onPresenceChanged(XmppAccount xmppAccount, XmppPresence xmppPresence) {
	}

	@Override
	public void onMessageReceived(XmppAccount xmppAccount, XmppMessage xmppMessage) {
	}

	@Override
	public void onMessageSent(XmppAccount xmppAccount, XmppMessage xmppMessage) {
	}

	/**
	 * Override this to observe error codes; the default discards them.
	 */
	@Override
	public void onErrorReceived(XmppAccount xmppAccount, XmppError e) {
	}

	@Override
	public void onSubscriptionRequest(XmppAccount xmppAccount, String jid) {
	}

	@Override
	public void onContactAdded(XmppAccount xmppAccount, XmppContact xmppContact) {
	}

	@Override
	public void onContactUpdated(XmppAccount xmppAccount, XmppContact xmppContact) {
	}

	@Override
	public void onAvatarInfoReceived(XmppAccount xmppAccount, XmppAvatarInfo xmppAvatarInfo) {
	}

	@Override
	public void onAvatarReceived(XmppAccount xmppAccount, XmppAvatarInfo xmppAvatarInfo, byte[] data) {
	}

	@Override
	public void onVCardReceived(XmppAccount xmppAccount, String jid, VCard vCard) {
	}
}
