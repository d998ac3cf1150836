package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Facebook SDK's background Graph requests (AsyncFacebookRunner), answered
 * for the device's user (Facebook.signInAs) on a thread of their own, as the SDK does: "me" with
 * the asked fields and a POST to "me/feed", which adds the message to the user's feed.
 */
public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		new Thread() {
			public void run() {
				// The answer is always "true" and no request is made; the SDK's logout calls
				// Facebook.logout, which asks the server to expire the session and returns its
				// answer.
				listener.onComplete("true", null);
			}
		}.start();
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(answer(graphPath, parameters, httpMethod), state);
				} catch (JSONException e) {
					listener.onIOException(new IOException(e.getMessage()), state);
				}
			}
		}.start();
	}

	private String answer(String path, Bundle parameters, String method) throws JSONException {
		JSONObject json = new JSONObject();
		synchronized (Facebook.class) {
			if (!facebook.isSessionValid() || !facebook.getAccessToken().equals(Facebook.userToken)) {
				return error("Invalid OAuth access token.");
			}
			if (path.equals("me") && method.equals("GET")) {
				json.put("id", Facebook.userId);
				String fields = parameters.getString("fields");
				for (String field : (fields == null ? "name" : fields).split(",")) {
					if (field.trim().equals("name")) {
						json.put("name", Facebook.userName);
					} else if (field.trim().equals("picture")) {
						json.put("picture", Facebook.userPicture);
					}
				}
			} else if (path.equals("me/feed") && method.equals("POST")) {
				Facebook.FEED.add(parameters.getString("message"));
				json.put("id", Facebook.userId + "_" + Facebook.FEED.size());
			} else {
				return error("Unknown path components: /" + path);
			}
		}
		return json.toString();
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("message", message)).toString();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
