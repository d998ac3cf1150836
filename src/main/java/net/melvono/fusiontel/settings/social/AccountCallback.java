/*
 * Lets account dialogs report back when an XMPP account was added, edited, or failed with an
 * exception.
 */
package net.melvono.fusiontel.settings.social;

import net.melvono.fusiontel.service.xmpp.XmppAccount;

/**
 * Callback for account events
 */
public interface AccountCallback {
    void onAccountAdded(XmppAccount account);

    void onAccountEdited(XmppAccount account);

    void onAccountError(XmppAccount account, Exception e);
}
