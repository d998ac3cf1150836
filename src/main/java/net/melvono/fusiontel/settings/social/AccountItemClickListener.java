package net.melvono.fusiontel.settings.social;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles taps on rows of the accounts list. Its click handler has an empty body, so a tap changes
 * nothing.
 */
class AccountItemClickListener implements AdapterView.OnItemClickListener {
	
	final AccountsActivity activity;
	
	AccountItemClickListener(AccountsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

}
