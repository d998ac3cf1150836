package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Facebook SDK's helpers (Util): parseJson reads a Graph answer and throws its
 * error as a FacebookError.
 */
public final class Util {
	private Util() {
	}

	/**
	 * Unlike the SDK, no true/false or error_code handling.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
