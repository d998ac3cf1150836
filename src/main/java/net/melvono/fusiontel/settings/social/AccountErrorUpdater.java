package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountErrorUpdater implements Runnable {
	final AccountServiceCallback 	parent;
	final XmppAccount 				account;
	final int 						presence;
	final String 					presenceText;
	
	AccountErrorUpdater(AccountServiceCallback parent, XmppAccount account, 
			int presence, String presenceText) {
		this.parent 		= parent;
		this.account 		= account;
		this.presence 		= presence;
		this.presenceText 	= presenceText;
	}
	
	@Override
	public void run() {
		XmppAccount acc = parent.findAccount(account);
		if (acc != null) {
			// The sent presence is stored as the account's presence and its text as its presence
			// text. Accounts not in the list are ignored.
			acc.setPresence(presence);
			acc.setPresenceText(presenceText);
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
	
}
