package com.voipswitch.messaging;

import java.util.Vector;

/**
 * Stand-in for the maker's conversation type (com.voipswitch.messaging.MessageThread): the records
 * of one address, oldest first, and their message type, as the app's repositories build it, with
 * the contact and avatar the app finds for the address. It is unread while it holds an incoming
 * record without the read flag (1).
 */
public class MessageThread {
	private final Vector records;
	private final int type;
	private Object contact;
	private Object avatar;

	public MessageThread(Vector records, int type) {
		this.records = records;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getAddress() {
		return getLastMessage().getAddress();
	}

	public Object getContact() {
		return contact;
	}

	public void setContact(Object contact) {
		this.contact = contact;
	}

	public void setAvatar(Object avatar) {
		this.avatar = avatar;
	}

	public int getMessageCount() {
		return records.size();
	}

	public ContactRecord getLastMessage() {
		return (ContactRecord) records.lastElement();
	}

	public boolean isUnread() {
		for (Object record : records) {
			ContactRecord message = (ContactRecord) record;
			if (message.getDirection() == 0 && !message.hasStatus(1)) {
				return true;
			}
		}
		return false;
	}
}
