package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountErrorUpdater implements Runnable {
	final AccountServiceCallback 	parent;
	final XmppAccount 				account;
	final int 						errorCode;
	final String 					errorMessage;
	
	AccountErrorUpdater(AccountServiceCallback parent, XmppAccount account, 
			int errorCode, String errorMessage) {
		this.parent 		= parent;
		this.account 		= account;
		this.errorCode 		= errorCode;
		this.errorMessage 	= errorMessage;
	}
	
	@Override
	public void run() {
		XmppAccount acc = parent.findAccount(account);
		if (acc != null) {
			// The error code is stored as the account's presence and the message as its presence
			// text. Accounts not in the list are ignored.
			acc.setPresence(errorCode);
			acc.setPresenceText(errorMessage);
			parent.activity.accountsAdapter.notifyDataSetChanged();
		}
	}
	
}
