package com.facebook.android;

/**
 * Stand-in for the old Facebook SDK's login dialog failure (DialogError).
 */
public class DialogError extends Throwable {
	/**
	 * Only a message, unlike the SDK's DialogError, which also takes an error code and failing
	 * URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
