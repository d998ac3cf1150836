/*
 * Validator handed to the avatar loader for one calls-list row. It accepts every URL, so no
 * candidate avatar address is ever rejected.
 */
package net.melvono.fusiontel.dialer;

import net.melvono.fusiontel.contacts.UriValidator;

class AvatarLoadCallback implements UriValidator {

    private String number;
    final ContentViewCallsList owner;

    public AvatarLoadCallback(ContentViewCallsList owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public boolean isValid(String url) {
        return true;
    }
}
