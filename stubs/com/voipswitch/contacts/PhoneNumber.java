package com.voipswitch.contacts;

import com.voipswitch.util.Uri;

/**
 * Stand-in for the maker's address-book number: a type code and its address. Types: 1 SIP
 * address, 2 home, 3 mobile, 4 work, 5 XMPP, -1 any other.
 */
public class PhoneNumber {
	private final int type;
	private final Uri uri;

	public PhoneNumber(int type, Uri uri) {
		this.type = type;
		this.uri = uri;
	}

	public int getType() {
		return type;
	}

	public Uri getUri() {
		return uri;
	}
}
