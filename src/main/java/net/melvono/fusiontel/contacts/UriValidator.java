/*
 * Consulted when an avatar is about to be applied, so the result is dropped if its URI no longer
 * applies.
 */
package net.melvono.fusiontel.contacts;

public interface UriValidator {

	public boolean isValid(String uri);
}
