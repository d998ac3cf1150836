/*
 * Listens for SIP registration events and acts only on a 200 response. It then compares the stored
 * PREDEFINED XMPP account's login and password with the SIP user name and password from the
 * settings. If either differs, it writes the new pair to the database and asks XmppManagerImpl to
 * replace the account's handler. The other registration callbacks do nothing.
 */
package net.melvono.fusiontel.service.xmpp.core;

import com.voipswitch.sip.SipEvent;
import com.voipswitch.sip.SipEventListener;

import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.settings.SettingsManagerImpl;

class SipRegistrationListener implements SipEventListener {
	
	final XmppManagerImpl manager;

	SipRegistrationListener(XmppManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onRegistering(SipEvent event) {
	}

	@Override
	public void onRegistered(SipEvent event) {
	}

	@Override
	public void onUnregistering(SipEvent event) {
	}

	@Override
	public void onUnregistered(SipEvent event) {
	}

	@Override
	public void onRegistrationResponse(SipEvent event, int responseCode,
			int oldRegistrationExpires, String responseText) {
		
		switch (responseCode) {
		case 200:
			// keep the predefined account's credentials in sync with the SIP settings
			SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();

			String login = settingsManager.getUserName();
			String password = settingsManager.getPassword();

			XmppAccount account = AccountDao.getAccountByType(manager.database,
					AccountType.PREDEFINED);

			// With no PREDEFINED account stored, there is nothing to keep in sync.
			if (account == null) {
				break;
			}

			// A change in either the login or the password is enough to trigger the update.
			if (!account.getLogin().equals(login) || !account.getPassword().equals(password)) {
				// A second lookup, made before the credentials are edited below; replaceAccount
				// uses it to find the running handler to drop.
				XmppAccount oldAccount = AccountDao.getAccountByType(manager.database,
						AccountType.PREDEFINED);

				account.setLogin(login);
				account.setPassword(password);

				// If the row is not updated, the edited object is discarded and the running
				// handler keeps the old credentials.
				boolean updated = AccountDao.updateAccount(manager.database, account);
				
				// replaceAccount drops the handler of the account as it was, deletes its chat
				// history and starts a handler with the new credentials.
				if (updated)
					manager.replaceAccount(account, oldAccount);

			}
			break;
		default:
			break;
		}
	}
}
