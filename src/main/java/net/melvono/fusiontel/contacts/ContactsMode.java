/*
 * Selects what a tap on the contacts screen does; ContactsActivity.setMode passes it in.
 */
package net.melvono.fusiontel.contacts;

/**
 * What the contacts screen is opened for: browsing, or picking a number to return.
 */
public enum ContactsMode {
	BROWSE,
	PICK_PHONE_NUMBER
}
