package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/** Notifies the listener when the {@link XmppAccount} check succeeds. */
class BlockContactTask implements Runnable {

	final HubManager hub;
	final XmppAccount contact;

	BlockContactTask(HubManager hub, XmppAccount contact) {
		this.hub = hub;
		this.contact = contact;
	}

	@Override
	public void run() {
		// No request is sent here. The listener is notified only when updateAccount returns true for
		// the account.
		if (hub.xmpp.updateAccount(contact)) {
			deliver(contact);
		}
	}

	private void deliver(XmppAccount contact) {
		if (hub.listener != null) {
			hub.listener.onAccountEdited(contact);
		}
	}
}
