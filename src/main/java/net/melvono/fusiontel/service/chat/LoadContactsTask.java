package net.melvono.fusiontel.service.chat;

import java.util.List;

/** Obtains the list of accounts from the xmpp manager. */
class LoadContactsTask implements Runnable {

	final HubManager hub;

	LoadContactsTask(HubManager hub) {
		this.hub = hub;
	}

	@Override
	public void run() {
		// Runs on the hub executor. The account list goes to onAccountsLoaded exactly as
		// XmppManager returns it.
		List list = hub.xmpp.getAccounts();
		deliver(list);
	}

	private void deliver(List list) {
		if (hub.listener != null) {
			hub.listener.onAccountsLoaded(list);
		}
	}
}
