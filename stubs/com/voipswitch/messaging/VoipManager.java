package com.voipswitch.messaging;

/**
 * Stand-in for the maker's message source (com.voipswitch.messaging.VoipManager): where the chat
 * screens listen for changed messages. The app's MessageStore is it.
 */
public interface VoipManager {
	void addMessageListener(MessageListener listener);

	void removeMessageListener(MessageListener listener);
}
