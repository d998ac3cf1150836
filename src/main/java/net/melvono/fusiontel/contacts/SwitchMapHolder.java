package net.melvono.fusiontel.contacts;

/**
 * Ordinal lookup table for switches over ContactsMode.
 */
class SwitchMapHolder {
	/**
	 * Indexed by ordinal. Only PICK_PHONE_NUMBER maps to 1, and every other mode stays 0.
	 */
	static final int[] CONTACTS_MODE_CASES = new int[ContactsMode.values().length];

	static {
		try {
			// A missing constant is tolerated, and its slot stays 0.
			CONTACTS_MODE_CASES[ContactsMode.PICK_PHONE_NUMBER.ordinal()] = 1;
		} catch (NoSuchFieldError nsfe) {
		}
	}
}
