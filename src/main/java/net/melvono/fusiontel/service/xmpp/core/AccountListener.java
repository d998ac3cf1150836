/*
 * Receives incoming transport events for an AccountHandler. Contact, avatar, subscription and
 * message events are forwarded to the current dispatcher, tagged with the owner's account.
 * Connection errors and closes stop here; connection state reaches the dispatcher through
 * AccountHandlerCallback instead.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionListenerAdapter;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;

class AccountListener extends
		ConnectionListenerAdapter {

	final AccountHandler owner;

	AccountListener(AccountHandler owner) {
		this.owner = owner;
	}

	/**
	 * Avatar info without data is reported as onAvatarInfoReceived; the variant with bytes goes to
	 * onAvatarReceived.
	 */
	@Override
	public void onContactChanged(XmppConnection transport,
			XmppAvatarInfo info) {
		owner.dispatcherHolder.getDispatcher().onAvatarInfoReceived(this.owner.account,
				info);
	}

	@Override
	public void onAvatarChanged(XmppConnection transport,
			XmppAvatarInfo info, byte[] data) {
		owner.dispatcherHolder.getDispatcher().onAvatarReceived(
				this.owner.account, info, data);
	}

	@Override
	public void onSubscriptionRequest(XmppConnection transport, String sender) {
		owner.dispatcherHolder.getDispatcher().onSubscriptionRequest(this.owner.account,
				sender);
	}

	@Override
	public void onConnectionError(XmppConnection transport, XmppError error) {
	}

	@Override
	public void onConnectionClosed(XmppConnection transport) {
	}

	@Override
	public void onMessage(XmppConnection transport,
			XmppMessage message) {
		// Each message is forwarded as it arrives, with no filtering or buffering.
		owner.dispatcherHolder.getDispatcher().onMessageReceived(this.owner.account,
				message);
	}
}
