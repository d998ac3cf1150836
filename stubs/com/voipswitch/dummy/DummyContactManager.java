package com.voipswitch.dummy;

/**
 * Stand-in for the maker's holder of dummy contacts: the ones it is given, none by default.
 */
public class DummyContactManager {
	private final DummyContact[] dummies;

	public DummyContactManager(DummyContact... dummies) {
		this.dummies = dummies;
	}

	public DummyContact[] getDummyContacts() {
		return dummies;
	}
}
