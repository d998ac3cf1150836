/*
 * Receives the edit dialog's result for the accounts screen. Complete accounts go to the accounts
 * service as an addition or an edit. A failure while the form was being read is shown as a toast.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountAddCallback implements AccountCallback {
	
	final AccountsActivity activity;
	
	AccountAddCallback(AccountsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAccountAdded(XmppAccount account) {
		if (account != null) {
			// Null or incomplete accounts are dropped without any toast. Only accounts that pass
			// isAccountComplete reach the service.
			if (AccountsActivity.isAccountComplete(account)) {
				activity.accountsService.addAccount(account);
			}
		}
	}

	@Override
	public void onAccountEdited(XmppAccount account) {
		if (account != null) {
			if (AccountsActivity.isAccountComplete(account)) {
				activity.accountsService.editAccount(account);
			}
		}
	}

	@Override
	public void onAccountError(XmppAccount account, Exception error) {
		activity.showToast("Adding account failed! " + error.getMessage());
	}
}
