/*
 * Callbacks for events on one account: connection changes, roster and contact changes, presence,
 * messages, errors, subscription requests, avatars and vCards. Every callback receives the
 * XmppAccount the event belongs to. XmppListenerAdapter gives every one of them an empty body.
 */
package net.melvono.fusiontel.service.xmpp;

public interface XmppConnectionListener {
	public void onContactRemoved(XmppAccount xmppAccount, String jid);

	public void onPresenceSent(XmppAccount xmppAccount, int presence, String status);

	public void onAccountConnected(XmppAccount xmppAccount);

	public void onAccountDisconnected(XmppAccount xmppAccount);

	public void onAccountReset(XmppAccount xmppAccount);

	public void onRosterChanged(XmppAccount xmppAccount, XmppRoster roster);

	public void onPresenceChanged(XmppAccount xmppAccount, XmppPresence xmppPresence);

	public void onMessageReceived(XmppAccount xmppAccount, XmppMessage xmppMessage);

	public void onMessageSent(XmppAccount xmppAccount, XmppMessage xmppMessage);

	public void onErrorReceived(XmppAccount xmppAccount, XmppError e);

	/**
	 * Only the requesting JID string is passed here, not an XmppContact.
	 */
	public void onSubscriptionRequest(XmppAccount xmppAccount, String jid);

	public void onContactAdded(XmppAccount xmppAccount, XmppContact xmppContact);

	public void onContactUpdated(XmppAccount xmppAccount, XmppContact xmppContact);

	/**
	 * The avatar info comes without its data here; onAvatarReceived adds the raw bytes.
	 */
	public void onAvatarInfoReceived(XmppAccount xmppAccount, XmppAvatarInfo xmppAvatarInfo);

	public void onAvatarReceived(XmppAccount xmppAccount, XmppAvatarInfo xmppAvatarInfo, byte[] data);

	public void onVCardReceived(XmppAccount xmppAccount, String jid, VCard vCard);
}
