package net.melvono.fusiontel.settings.social;

import java.util.List;

import net.melvono.fusiontel.service.chat.HubCallback;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

/**
 * Receives account events from the hub service and posts each one to the UI thread, so the adapter
 * is changed there.
 */
class AccountServiceCallback implements HubCallback{
	final AccountsActivity activity;
	
	AccountServiceCallback(AccountsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError info) {
		AccountStateUpdater runnable = new AccountStateUpdater(this, account, state, info);
		activity.runOnUiThread(runnable);
	}
	
	@Override
	public void onAccountAdded(XmppAccount account) {
		AccountAddRunnable runnable = new AccountAddRunnable(this, account);
		activity.runOnUiThread(runnable);
	}
	
	@Override
	public void onContactAdded(XmppAccount account) {
		Runnable runnable = new AccountAddedNotifier(this);
		activity.runOnUiThread(runnable);
	}

	@Override
	public void onAccountRemoved(XmppAccount account) {
		AccountRemoveRunnable runnable = new AccountRemoveRunnable(this, account);
		activity.runOnUiThread(runnable);
	}

	@Override
	public void onAccountsLoaded(List contacts) {
		AccountListAddRunnable runnable = new AccountListAddRunnable(this, contacts);
		activity.runOnUiThread(runnable);
	}
	
	@Override
	public void onAccountEdited(XmppAccount account) {
		Runnable runnable = new NoOpRunnable(this);
		activity.runOnUiThread(runnable);
	}
	
	/**
	 * Presence changes are ignored here. The shown presence comes from onPresenceSent.
	 */
	@Override
	public void onPresenceChanged(XmppAccount account, XmppPresence presence) {
		
	}
	
	@Override
	public void onPresenceSent(XmppAccount account, int presence,
			String presenceText) {
		Runnable runnable = new AccountErrorUpdater(
				this, account, presence, presenceText);
		activity.runOnUiThread(runnable);
	}
	
	@Override
	public void onVCardReceived(XmppAccount account, VCard vCard) {
		AccountMessageUpdater runnable = new AccountMessageUpdater(
				this, account, vCard);
		activity.runOnUiThread(runnable);
	}
	
	/**
	 * Returns the adapter's own instance equal to the given account, so changes made to it show in
	 * the list. Returns null if none matches, or once destroy has dropped the adapter. This is a
	 * linear scan that reads the adapter, so call it on the UI thread.
	 */
	final XmppAccount findAccount(XmppAccount account) {
		XmppAccount result = null;
		for (int i = 0; activity.accountsAdapter != null && i < activity.accountsAdapter.getCount(); ++i) {
			XmppAccount acc = ((AccountItem) activity.accountsAdapter.getItem(i)).getAccount();
			if (acc.equals(account)) {
				result = acc;
				break;
			}
		}
		return result;
	}
}
