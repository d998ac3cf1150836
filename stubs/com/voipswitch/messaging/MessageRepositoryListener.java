package com.voipswitch.messaging;

/**
 * Stand-in for the maker's store listener (com.voipswitch.messaging.MessageRepositoryListener):
 * told when a message type's threads or one message change.
 */
public interface MessageRepositoryListener {
	void onThreadsChanged(int messageType);

	void onMessageChanged(ContactRecord message);
}
