package com.voipswitch.contacts;

import com.voipswitch.dummy.DummyContact;

import java.util.List;

/**
 * Stand-in for the maker's address-book contact, as ContactBook reads it from Android's address
 * book. A contact that is not in the book has id -1; a dummy contact given to it lends its name.
 */
public class Contact {
	private final long id;
	private final String name;
	private final long photoId;
	private final List<PhoneNumber> numbers;
	private final PhoneNumber primary;
	private DummyContact dummy;

	public Contact(long id, String name, long photoId, List<PhoneNumber> numbers, PhoneNumber primary) {
		this.id = id;
		this.name = name;
		this.photoId = photoId;
		this.numbers = numbers;
		this.primary = primary;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name == null && dummy != null ? dummy.getName() : name;
	}

	/** The address book's photo row, -1 without a photo. */
	public long getPhotoId() {
		return photoId;
	}

	public List<PhoneNumber> getNumbers() {
		return numbers;
	}

	/** The number marked as the default, else the first; null without numbers. */
	public PhoneNumber getPrimaryNumber() {
		return primary != null || numbers.isEmpty() ? primary : numbers.get(0);
	}

	public void setDummyContact(DummyContact dummy) {
		this.dummy = dummy;
	}

	@Override
	public String toString() {
		return getName() + " #" + id;
	}
}
