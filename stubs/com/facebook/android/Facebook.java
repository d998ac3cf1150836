package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Facebook Android SDK's session (com.facebook.android.Facebook), whose sign-in
 * service can't be had. The device's Facebook user is the one the host signs in with signInAs;
 * authorize completes as that user with a token and expiry, as the SDK's login dialog does, or is
 * cancelled when there is none. The user's feed keeps what is posted to it.
 */
public class Facebook {
	public static final int FORCE_DIALOG_AUTH = -1;

	/** Sixty days, in seconds. */
	private static final long EXPIRES_IN = 60L * 24 * 3600;

	static String userId, userName, userPicture, userToken;
	static final List<String> FEED = new ArrayList<String>();

	private String accessToken;
	private long accessExpires;

	/**
	 * The appId is ignored; the SDK's constructor throws IllegalArgumentException on null.
	 */
	public Facebook(String appId) {
	}

	/** The Facebook user of this device: id, name, picture URL and the access token its sign-in gives. */
	public static synchronized void signInAs(String id, String name, String picture, String token) {
		userId = id;
		userName = name;
		userPicture = picture;
		userToken = token;
		FEED.clear();
	}

	/** The messages posted to the user's feed, oldest first. */
	public static synchronized List<String> getFeed() {
		return new ArrayList<String>(FEED);
	}

	/**
	 * Unlike the SDK, no dialog or single sign-on opens; activity, permissions and activityCode
	 * are ignored and the listener is called at once.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (userToken == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(userToken);
		setAccessExpires(System.currentTimeMillis() + EXPIRES_IN * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
