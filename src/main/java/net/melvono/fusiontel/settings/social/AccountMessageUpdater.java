/*
 * Puts the avatar from a received vCard on the matching account in the list. It runs on the UI
 * thread and then redraws the list.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

class AccountMessageUpdater implements Runnable {
	final AccountServiceCallback 	parent;
	final XmppAccount 				account;
	final VCard 					vCard;
	
	AccountMessageUpdater(AccountServiceCallback parent, XmppAccount account,
			VCard vCard) {
		this.parent 	= parent;
		this.account 	= account;
		this.vCard 		= vCard;
	}
	
	@Override
	public void run() {
		XmppAccount acc = parent.findAccount(account);
		if ((acc != null) && (vCard != null)) {
			String jid = String.format("%s@%s", account.getLogin(), account.getHost());
			if (jid.equals(vCard.getJid())) {
				acc.setAvatar(vCard.getAvatarData());
				parent.activity.accountsAdapter.notifyDataSetChanged();
			}
		}
	}
}
