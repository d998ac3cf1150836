package com.voipswitch.messaging;

import java.util.Vector;

/**
 * Stand-in for the maker's conversation type (com.voipswitch.messaging.MessageThread): the records
 * of one address and their message type, as the app's repositories build it.
 */
public class MessageThread {
	private final Vector records;
	private final int type;

	public MessageThread(Vector records, int type) {
		this.records = records;
		this.type = type;
	}
}
