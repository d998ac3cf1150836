/*
 * Fills the accounts list on the UI thread from a loaded account list. It asks the service for the
 * connection state of each account as its row is added.
 */
package net.melvono.fusiontel.settings.social;

import java.util.List;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountListAddRunnable implements Runnable {
	final AccountServiceCallback 	parent;
	final List 						contacts;
	
	AccountListAddRunnable(AccountServiceCallback parent, List contacts) {
		this.parent 	= parent;
		this.contacts 	= contacts;
	}
	
	@Override
	public void run() {
		if (parent.activity.accountsAdapter != null) {
			for (Object account : contacts) {
				parent.activity.accountsAdapter.add(new AccountItem((XmppAccount)account));
				// The state is requested after the row exists, so a state report for this account
				// has an item to update.
				parent.activity.accountsService.fetchConnectionState((XmppAccount) account);
			}
			// One redraw after the loop covers every added row.
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
}
