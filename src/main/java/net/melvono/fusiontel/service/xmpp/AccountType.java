package net.melvono.fusiontel.service.xmpp;

import net.melvono.fusiontel.R;

/**
 * Kind of XMPP account. Stored in the account table by ordinal, so the order must not change.
 */
public enum AccountType {
	CUSTOM(R.string.xmpp_account_custom, true),
	GOOGLE(R.string.xmpp_account_google, true),
	FACEBOOK(R.string.xmpp_account_facebook, true),
	// Made from the SIP login by the accounts screen, not picked from the provider menu.
	PREDEFINED(R.string.xmpp_account_predefined, false);

	private final int labelRes;
	private final boolean enabled;

	private AccountType(int labelRes, boolean enabled) {
		this.labelRes = labelRes;
		this.enabled = enabled;
	}

	public int getLabelRes() {
		return labelRes;
	}

	/**
	 * Whether the provider menu offers this type.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The type stored under the given ordinal.
	 */
	public static AccountType fromInt(int value) {
		return values()[value];
	}
}
