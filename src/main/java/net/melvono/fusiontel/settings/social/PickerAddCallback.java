package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/**
 * Handles results from the edit dialog opened by the provider picker. Editing does nothing here.
 */
class PickerAddCallback implements AccountCallback {
	
	final AccountPickerListener parent;
	
	PickerAddCallback (AccountPickerListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onAccountAdded(XmppAccount account) {
		if (account != null) {
			// Incomplete accounts are not added, and the user gets no message.
			if (AccountsActivity.isAccountComplete(account)) {
				parent.activity.accountsService.addAccount(account);
			}
		}
	}

	@Override
	public void onAccountEdited(XmppAccount account) {
	}

	@Override
	public void onAccountError(XmppAccount account, Exception error) {
		parent.activity.showToast("Adding account failed! " + error.getMessage());
	}
	
}
