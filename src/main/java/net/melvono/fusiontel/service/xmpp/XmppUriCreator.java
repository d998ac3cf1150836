/*
 * Raw Parcelable.Creator for XmppUri whose untyped methods delegate to typed helpers that build a
 * URI from a Parcel or allocate an XmppUri array.
 */
package net.melvono.fusiontel.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppUriCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return createUri(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public XmppUri[] createArray(int size) {
		return new XmppUri[size];
	}

	public XmppUri createUri(Parcel in) {
		return new XmppUri(in);
	}
}
