package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/** Disconnects the account and notifies the listener on success. */
class RemoveContactTask implements Runnable {

	final HubManager hub;
	final XmppAccount contact;

	RemoveContactTask(HubManager hub, XmppAccount contact) {
		this.hub = hub;
		this.contact = contact;
	}

	@Override
	public void run() {
		// The listener hears only of a successful removeAccount. When removeAccount returns false,
		// nothing is reported.
		if (hub.xmpp.removeAccount(contact)) {
			deliver(contact);
		}
	}

	private void deliver(XmppAccount contact) {
		if (hub.listener != null) {
			hub.listener.onAccountRemoved(contact);
		}
	}
}
