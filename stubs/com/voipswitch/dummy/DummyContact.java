package com.voipswitch.dummy;

import com.voipswitch.util.Uri;

/**
 * Stand-in for the maker's dummy contact: a name for an address that the address book may not
 * hold, listed before the book's contacts.
 */
public class DummyContact {
	private final String name;
	private final Uri uri;

	public DummyContact(String name, Uri uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public Uri getUri() {
		return uri;
	}
}
