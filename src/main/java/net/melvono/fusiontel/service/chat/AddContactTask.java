package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/** Connects the account and notifies the listener on success. */
class AddContactTask implements Runnable {

	final HubManager hub;
	final XmppAccount contact;

	AddContactTask(HubManager hub, XmppAccount contact) {
		this.hub = hub;
		this.contact = contact;
	}

	@Override
	public void run() {
		// The listener hears only of a successful addAccount. When addAccount returns false, nothing is
		// reported.
		if (hub.xmpp.addAccount(contact)) {
			deliver(contact);
		}
	}

	private void deliver(XmppAccount contact) {
		if (hub.listener != null) {
			hub.listener.onAccountAdded(contact);
		}
	}
}
