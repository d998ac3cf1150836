/*
 * Applies a connection state report on the UI thread. It finds the list item whose account equals
 * the reported one and stores the new state and error info on it.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

class AccountStateUpdater implements Runnable {
	final AccountServiceCallback 	parent;
	final XmppAccount 				account;
	final ConnectionState 			state;
	final XmppError 				info;
	
	AccountStateUpdater(AccountServiceCallback parent, XmppAccount account,
			ConnectionState state, XmppError info) {
		this.parent 	= parent;
		this.account 	= account;
		this.state 		= state;
		this.info 		= info;
	}
	
	@Override
	public void run() {
		boolean dataChanged = false;
		// Only the first matching item is updated. After destroy there is no adapter and nothing to
		// update.
		for (int i = 0; parent.activity.accountsAdapter != null
				&& i < parent.activity.accountsAdapter.getCount(); ++i) {
			AccountItem item = (AccountItem) parent.activity.accountsAdapter.getItem(i);
			if (item.getAccount().equals(account)) {
				item.setState(state);
				// info is stored even when it is null, so a report without an error replaces any
				// earlier one.
				item.setInfo(info);
				dataChanged = true;
				break;
			}
		}
		// The list is redrawn only when an item changed. Reports for accounts that have no row
		// cost no redraw.
		if (dataChanged) {
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
}
