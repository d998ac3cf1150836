package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountMessageUpdater implements Runnable {
	final AccountServiceCallback 	parent;
	final XmppAccount 				account;
	final VCard 					message;
	
	AccountMessageUpdater(AccountServiceCallback parent, XmppAccount account,
			VCard message) {
		this.parent 	= parent;
		this.account 	= account;
		this.message 	= message;
	}
	
	@Override
	public void run() {
		XmppAccount acc = parent.findAccount(account);
		if ((acc != null) && (message != null)) {
			String jid = String.format("%s@%s", account.getLogin(), account.getHost());
			if (jid.equals(message.getJid())) {
				acc.setAvatar(message.getAvatarData());
				parent.activity.accountsAdapter.notifyDataSetChanged();
			}
		}
	}
}
