/*
 * Turns connection state changes reported by the ConnectionController into dispatcher calls for
 * the owner's account. onConnected also starts the session's work: it sends the account's current
 * presence first and then queues a roster fetch.
 */
package net.melvono.fusiontel.service.xmpp.core;

import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionStateCallback;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;

class AccountHandlerCallback implements
		ConnectionStateCallback {

	final AccountHandler owner;

	AccountHandlerCallback(AccountHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onDisconnecting(XmppConnection transport) {
		// Disconnecting and a closed session are reported the same way, as onAccountDisconnected.
		owner.dispatcherHolder.getDispatcher().onAccountDisconnected(this.owner.account);
	}

	@Override
	public void onConnected(XmppConnection transport) {
		owner.dispatcherHolder.getDispatcher().onAccountConnected(
				this.owner.account);
		owner.onPresenceChanged();
		owner.scheduleRosterRetrieve();
	}

	@Override
	public void onSessionClosed(XmppConnection transport) {
		owner.dispatcherHolder.getDispatcher().onAccountDisconnected(this.owner.account);
	}

	@Override
	public void onReset() {
		owner.dispatcherHolder.getDispatcher().onAccountReset(
				this.owner.account);
	}

	@Override
	public void onConnectionError(XmppConnection transport, XmppError error) {
		owner.dispatcherHolder.getDispatcher().onErrorReceived(this.owner.account,
				error);
	}
}
