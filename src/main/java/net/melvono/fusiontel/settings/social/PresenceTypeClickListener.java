/*
 * Handles a pick in a presence list dialog. The picked index selects a string from the account
 * type's presence values. That string is parsed to the presence integer and sent to the adapter's
 * manager together with the account's JID and current presence text.
 */
package net.melvono.fusiontel.settings.social;

import android.content.DialogInterface;
import android.content.res.Resources;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

class PresenceTypeClickListener implements DialogInterface.OnClickListener {
    final AccountListAdapter owner;
    final XmppAccount account;
    final Resources resources;

    PresenceTypeClickListener(AccountListAdapter owner, Resources resources, XmppAccount account) {
        this.owner = owner;
        this.resources = resources;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's items must be parallel to this array, since which indexes it directly.
        String[] values = owner.presenceValues(resources, account.getAccountType());
        Integer presenceType = Integer.valueOf(values[which]);
        XmppPresence p = new XmppPresence(account.getJid(), presenceType, account.getPresenceText());
        owner.manager.setPresence(account, p);
    }
}
