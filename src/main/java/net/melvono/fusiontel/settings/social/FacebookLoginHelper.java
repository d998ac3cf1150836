/*
 * Drives Facebook sign-in and sign-out for a new account through the Facebook Android SDK, and
 * downloads raw bytes from a URL. login opens the SDK's forced dialog authorization, and logout
 * goes through the async runner. Each call passes this helper to its listener, so the listener can
 * reach the account and the hub service.
 */
package net.melvono.fusiontel.settings.social;

import android.app.Activity;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import net.melvono.fusiontel.service.chat.HubService;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

class FacebookLoginHelper {
	final AsyncFacebookRunner asyncRunner;
	Facebook facebookObject;
	XmppAccount account;
	HubService accountManager;

	public FacebookLoginHelper(XmppAccount account, HubService accountManager) {
		this.account = account;
		this.facebookObject = new Facebook("YOUR_FACEBOOK_APP_ID");
		this.asyncRunner = new AsyncFacebookRunner(this.facebookObject);
		this.accountManager = accountManager;
	}

	public void logout(Activity activity) {
		performLogout(activity);
	}

	private void performLogout(Activity activity) {
		asyncRunner.logout(activity, new LogoutListener(this));
	}

	public void login(Activity activity, String[] permissions) {
		facebookObject.authorize(activity, permissions,
				Facebook.FORCE_DIALOG_AUTH, new LoginListener(this));
	}

	/**
	 * Returns the whole response body, or null if building the URL, connecting or reading fails.
	 * The failure is printed, not thrown.
	 */
	byte[] downloadBytes(String url) {
		byte[] info = null;
		BufferedInputStream in = null;
		try {
			URL address = new URL(url);
			URLConnection conn = address.openConnection();
			conn.connect();
			in = new BufferedInputStream(conn.getInputStream());
			// read until the end of the stream
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			info = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// in is still null if the failure happened before the stream opened. An error on close
			// is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return info;
	}
}
