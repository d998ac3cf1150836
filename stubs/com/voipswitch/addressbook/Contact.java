package com.voipswitch.addressbook;

import com.voipswitch.contacts.PhoneNumber;

import java.util.List;

/**
 * Stand-in for the maker's address-book contact under its second package name: the same type as
 * com.voipswitch.contacts.Contact, which ContactBook hands out as this one.
 */
public class Contact extends com.voipswitch.contacts.Contact {
	public Contact(long id, String name, long photoId, List<PhoneNumber> numbers, PhoneNumber primary) {
		super(id, name, photoId, numbers, primary);
	}
}
