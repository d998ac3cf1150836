package com.voipswitch.messaging;

import java.util.Date;

/**
 * Stand-in for the maker's message record type (com.voipswitch.messaging.ContactRecord): one stored
 * SIP (type 0) or XMPP (type 1) text message. Only the members the app calls; the app's ChatMessage
 * implements it.
 */
public interface ContactRecord {
	long getId();

	void setId(long id);

	int getType();

	String getAddress();

	String getBody();

	int getStatus();

	void setStatus(int status);

	Date getDate();

	long getConfId();
}
