/*
 * Adds the row for an account the service reports as added. It runs on the UI thread and then
 * redraws the list.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountAddRunnable implements Runnable {
	final AccountServiceCallback parent;
	final XmppAccount 			account;
	
	AccountAddRunnable(AccountServiceCallback parent, XmppAccount account) {
		this.parent 	= parent;
		this.account 	= account;
	}
	
	@Override
	public void run() {
		// With no adapter the row is not added and the list is not redrawn.
		if (parent.activity.accountsAdapter != null) {
			parent.activity.accountsAdapter.add(new AccountItem(account));
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
}
