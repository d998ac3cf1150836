/*
 * Holds one message's fields for the message store, which assigns the id on insert through setId.
 * Status is a bit set that readers test with hasStatus and writers extend with setStatus. Type,
 * address, body, folder and confId are fixed once built.
 */
package net.melvono.fusiontel.messages;

import java.util.Date;

import com.voipswitch.messaging.ContactRecord;

/**
 * One stored text message: type 0 SIP, 1 XMPP; its folder tells its direction. create makes a new
 * incoming message and outgoing a new one to send; neither has an id until the store inserts it.
 */
public class ChatMessage implements ContactRecord {
	/** The folder column's values, by direction: 0 incoming, 1 outgoing. */
	static final String[] FOLDERS = { "inbox", "sent" };

	/**
	 * -1 until stored; MessagesActivity.createMessage treats a negative id after insert as not
	 * stored.
	 */
	private long id;
	private final int type;
	private final String address;
	private final String body;
	private Date date;
	/**
	 * Bits set in this program: 1 when an incoming SIP message is shown, 4 when sending succeeded,
	 * 32 when it failed.
	 */
	private int status;
	private final String folder;
	/**
	 * Both factories set -1.
	 */
	private final long confId;

	public ChatMessage(long id, int type, String address, String body, Date date, int status,
			String folder, long confId) {
		this.id = id;
		this.type = type;
		this.address = address;
		this.body = body;
		this.date = date;
		this.status = status;
		this.folder = folder;
		this.confId = confId;
	}

	public static ChatMessage create(int type, String address, String body, Date date) {
		return new ChatMessage(-1, type, address, body, date, 0, FOLDERS[0], -1);
	}

	public static ChatMessage outgoing(int type, String address, String body, Date date) {
		return new ChatMessage(-1, type, address, body, date, 0, FOLDERS[1], -1);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	public String getText() {
		return body;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True when any bit of flag is set: with status 5, hasStatus(4) is true and hasStatus(32) is
	 * false.
	 */
	public boolean hasStatus(int flag) {
		return (status & flag) != 0;
	}

	public int getDirection() {
		// Only the exact "sent" folder counts as outgoing; "inbox", any other value or null all
		// give 0.
		return FOLDERS[1].equals(folder) ? 1 : 0;
	}

	public long getConfId() {
		return confId;
	}

	public String toString() {
		return String.format("%d %s: %s (%d)", id, address, body, status);
	}
}
