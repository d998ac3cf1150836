/*
 * Blank check that returns true for null, for an empty string, or for whitespace only such as "
 * ".
 */
package net.melvono.fusiontel.service.xmpp;

public class TextUtils {
	public static boolean isBlank(String str) {
		return str == null || str.trim().equals("");
	}
}
