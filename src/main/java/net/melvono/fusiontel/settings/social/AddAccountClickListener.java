/*
 * Click listener for the add-account button. Each click asks the accounts activity to show its
 * provider menu.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
	
	final AccountsActivity activity;
	
	AddAccountClickListener(AccountsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showProviderMenu();
	}
}
