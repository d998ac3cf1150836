/*
 * Removes an account's row from the accounts list on the UI thread, then redraws the list.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountRemoveRunnable implements Runnable {

	final AccountServiceCallback parent;
	final XmppAccount 					account;
	
	AccountRemoveRunnable(AccountServiceCallback parent, XmppAccount account) {
		this.parent = parent;
		this.account = account;
	}
	
	@Override
	public void run() {
		if (parent.activity.accountsAdapter != null) {
			// A fresh AccountItem can serve as the key here because AccountItem equality compares
			// only the wrapped account.
			parent.activity.accountsAdapter.remove(new AccountItem(account));
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
}
