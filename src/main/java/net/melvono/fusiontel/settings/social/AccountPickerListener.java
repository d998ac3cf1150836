/*
 * Handles a choice in the provider picker dialog. It builds a default account of the chosen type,
 * then starts a Facebook login or opens the manual edit dialog.
 */
package net.melvono.fusiontel.settings.social;

import android.content.DialogInterface;

import java.util.List;

import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountPickerListener implements
		android.content.DialogInterface.OnClickListener {
	final AccountsActivity 	activity;
	final List 				accounts;
	
	AccountPickerListener(AccountsActivity activity, List accounts) {
		this.activity = activity;
		this.accounts = accounts;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped item, so accounts must hold AccountType values in the
		// same order as the dialog's items.
		XmppAccount account = XmppAccount.createDefault((AccountType)accounts.get(which));
		if (account.getAccountType() == AccountType.FACEBOOK) {
			FacebookLoginHelper helper = new FacebookLoginHelper(account, activity.accountsService);
			helper.login(activity, AccountsActivity.permissions);
		} else {
			// PickerAddCallback sends the account to the service only once the form is complete.
			AccountEditDialog editDialog = new AccountEditDialog(activity, account, new PickerAddCallback(this));
			editDialog.show();
		}
		
	}
}
