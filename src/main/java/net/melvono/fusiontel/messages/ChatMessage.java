package net.melvono.fusiontel.messages;

import java.util.Date;

import com.voipswitch.messaging.ContactRecord;

/**
 * One stored text message: type 0 SIP, 1 XMPP; status 0 is incoming, 4 sent. create makes a new
 * message that has no id until the store inserts it.
 */
public class ChatMessage implements ContactRecord {
	private long id;
	private final int type;
	private final String address;
	private final String body;
	private final Date date;
	private int status;
	private final String folder;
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
		return new ChatMessage(-1, type, address, body, date, 0, null, -1);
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

	public Date getDate() {
		return date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getConfId() {
		return confId;
	}

	public String toString() {
		return String.format("%d %s: %s (%d)", id, address, body, status);
	}
}
