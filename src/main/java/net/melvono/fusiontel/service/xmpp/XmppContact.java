/*
 * Parcelable roster contact whose identity is its XmppUri JID; the id, name and group are carried
 * along but play no part in equals or hashCode. The constructor chain defaults the id to -1, the
 * name to null and the group to "". It rejects a null JID so that equals and hashCode can
 * dereference it. The parcel field order is id, JID, name, group, and writeToParcel and the Parcel
 * constructor both follow it.
 */
package net.melvono.fusiontel.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

public class XmppContact implements Parcelable, Cloneable {
	private long id;
	private XmppUri jid;
	private String name;
	private String group;

	public XmppContact(XmppUri jid) {
		this(jid, null);
	}

	public XmppContact(XmppUri jid, String name) {
		this(-1, jid, name);
	}

	public XmppContact(long id, XmppUri jid, String name) {
		this(id, jid, name, "");
	}

	public XmppContact(long id, XmppUri jid, String name, String group) {
		if (jid == null)
			throw new NullPointerException();

		this.id = id;
		this.jid = jid;
		this.name = name;
		this.group = group;
	}

	/**
	 * Reads the JID inline through XmppUri's Parcel constructor, matching writeToParcel, which
	 * writes it inline rather than through writeParcelable.
	 */
	public XmppContact(Parcel in) {
		id = in.readLong();
		jid = new XmppUri(in);
		name = in.readString();
		group = in.readString();
	}

	public XmppUri getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null && o instanceof XmppContact) {
			if (o == this) {
				result = true;
			} else {
				XmppContact contact = (XmppContact) o;
				result = jid.equals(contact.jid);
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return jid.hashCode();
	}

	@Override
	public String toString() {
		return String.format("jid: %s name: %s", jid, name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		jid.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(group);
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new XmppContactCreator();
}
