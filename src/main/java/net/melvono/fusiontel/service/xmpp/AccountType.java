/*
 * Gives the UI, for each kind of account, its label, its edit layout and whether the provider menu
 * lists it. ChatDatabase compares the stored ordinal with PREDEFINED's ordinal to label such
 * accounts by the enum name.
 */
package net.melvono.fusiontel.service.xmpp;

import net.melvono.fusiontel.R;

/**
 * Kind of XMPP account. Stored in the account table by ordinal, so the order must not change.
 */
public enum AccountType {
	CUSTOM(R.string.xmpp_account_custom, true, R.layout.sh_account_custom),
	GOOGLE(R.string.xmpp_account_google, true, R.layout.sh_account_google),
	FACEBOOK(R.string.xmpp_account_facebook, true, R.layout.sh_account_facebook),
	// Made from the SIP login by the accounts screen, not picked from the provider menu.
	PREDEFINED(R.string.xmpp_account_predefined, false, R.layout.sh_account_presence);

	private final int labelRes;
	/**
	 * False only for PREDEFINED.
	 */
	private final boolean enabled;
	private final int layoutId;

	private AccountType(int labelRes, boolean enabled, int layoutId) {
		this.labelRes = labelRes;
		this.enabled = enabled;
		this.layoutId = layoutId;
	}

	/**
	 * The account edit dialog's layout for this type: the fields the type's accounts have.
	 */
	public int getLayoutId() {
		return layoutId;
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
		// An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return values()[value];
	}
}
