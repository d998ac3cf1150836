package com.voipswitch.messaging;

import java.util.Vector;

/**
 * Stand-in for the maker's message store interface (com.voipswitch.messaging.MessageRepository),
 * implemented by the app's MessageStore. Only the members the app declares and calls.
 */
public interface MessageRepository {
	void addListener(MessageRepositoryListener listener);

	void removeListener(MessageRepositoryListener listener);

	ContactRecord insertMessage(ContactRecord message);

	void updateMessage(ContactRecord message);

	ContactRecord getMessage(int messageType, long id);

	Vector findByAddress(int messageType, String address);

	void deleteMessage(int messageType, long id);

	void deleteByAddress(int messageType, String address);

	Vector getThreads(int messageType);

	void updateStatus(long msgId, int status);
}
