package com.voipswitch.messaging;

import java.util.Date;

/**
 * Stand-in for the maker's message record type (com.voipswitch.messaging.ContactRecord): one stored
 * SIP (type 0) or XMPP (type 1) text message. Only the members the app calls; the app's ChatMessage
 * implements it. Status flags: 1 read (incoming), 4 sent, 8 delivered, 16 displayed, 32 error.
 */
public interface ContactRecord {
	long getId();

	void setId(long id);

	int getType();

	String getAddress();

	String getBody();

	/** The body, under the name the lists use. */
	String getText();

	int getStatus();

	void setStatus(int status);

	boolean hasStatus(int flag);

	Date getDate();

	void setDate(Date date);

	long getConfId();

	/** 0 incoming, 1 outgoing. */
	int getDirection();
}
