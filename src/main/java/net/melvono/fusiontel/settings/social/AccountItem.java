/*
 * Wraps one account for the accounts list, with the latest connection state and error info the
 * service reported. Both start unset.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

class AccountItem {
	private XmppAccount 		account;
	private ConnectionState 	state;
	private XmppError 			info;

	XmppAccount getAccount() {
		return account;
	}

	ConnectionState getState() {
		// An item that has had no state reported shows as DISCONNECTED.
		return state == null ? ConnectionState.DISCONNECTED : state;
	}
	
	void setState(ConnectionState state) {
		this.state = state;
	}
	
	XmppError getInfo() {
		return info;
	}
	
	void setInfo(XmppError info) {
		this.info = info;
	}

	public AccountItem(XmppAccount account) {
		this.account = account;
	}

	/**
	 * Equality depends only on the wrapped account, so a new item built from the same account
	 * matches the row already in the list. Stored state and info are ignored.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (this == object) {
			result = true;
		} else {
			if (object != null && this.getClass() == object.getClass()) {
				XmppAccount otherAccount = ((AccountItem) object).getAccount();
				result = this.account.equals(otherAccount);
			}
		}
		return result;
	}
}
