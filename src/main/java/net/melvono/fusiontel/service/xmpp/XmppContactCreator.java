/*
 * Raw Parcelable.Creator for XmppContact: its untyped interface methods delegate to typed helpers
 * that build a contact from a Parcel or allocate an XmppContact array.
 */
package net.melvono.fusiontel.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppContactCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return createContact(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public XmppContact[] createArray(int size) {
		return new XmppContact[size];
	}

	public XmppContact createContact(Parcel in) {
		return new XmppContact(in);
	}
}
