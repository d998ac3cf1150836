/*
 * XMPP form of the library Uri: it reports scheme "xmpp", builds from a user name, host and
 * optional resource, and parses strings into instances taken from Uri.obtain when that returns
 * one. Parcel support passes straight through to the base class, with XmppUriCreator as CREATOR.
 */
package net.melvono.fusiontel.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.voipswitch.util.Uri;

public class XmppUri extends Uri {
	protected XmppUri() {

	}

	protected XmppUri(Parcel in) {
		super(in);
	}

	public XmppUri(String userName, String host) {
		this(userName, host, null);
	}

	public XmppUri(String userName, String host, String resource) {
		super(userName, host, resource, "");
	}

	private static XmppUri obtainInstance() {
		// Falls back to a fresh instance when Uri.obtain returns null.
		XmppUri uri = (XmppUri) Uri.obtain(XmppUri.class);

		if (uri == null)
			uri = new XmppUri();

		return uri;
	}

	@Override
	public String getScheme() {
		return "xmpp";
	}

	public static XmppUri parse(String url) {
		// A null url gives null instead of being parsed.
		return url == null ? null : (XmppUri) Uri.parse(url, obtainInstance());
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator CREATOR = new XmppUriCreator();
}
