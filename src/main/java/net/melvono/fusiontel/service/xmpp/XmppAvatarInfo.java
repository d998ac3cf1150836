/*
 * The fields are set only by the constructors and have no setters.
 */
package net.melvono.fusiontel.service.xmpp;

/**
 * A contact's advertised avatar: the contact's jid, the SHA-1 hash of the image (the vCard photo
 * hash or the avatar item id) and, when published, where the image can be fetched.
 */
public class XmppAvatarInfo {
	private String jid;
	private String hash;
	private String url;

	public XmppAvatarInfo(String jid, String hash) {
		// Without a published location, url stays null.
		this(jid, hash, null);
	}

	public XmppAvatarInfo(String jid, String hash, String url) {
		this.jid = jid;
		this.hash = hash;
		this.url = url;
	}

	public String getJid() {
		return jid;
	}

	public String getHash() {
		return hash;
	}

	public String getUrl() {
		return url;
	}

	public String toString() {
		// A null field prints as "null".
		return String.format("jid: %s hash: %s url: %s", jid, hash, url);
	}
}
