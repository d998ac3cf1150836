package com.voipswitch.messaging;

/**
 * Stand-in for the maker's message listener (com.voipswitch.messaging.MessageListener): told by a
 * VoipManager that stored messages changed (the message type as action) or one was deleted.
 */
public interface MessageListener {
	void onMessageChanged(int action);

	void onMessageDeleted(ContactRecord message);
}
