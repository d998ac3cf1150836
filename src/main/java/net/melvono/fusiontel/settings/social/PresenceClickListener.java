/*
 * On a click on a row's presence text, reads the row's AccountItem from the view's tag and opens
 * the presence text editor, whose result PresenceCallback forwards.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

class PresenceClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;

    PresenceClickListener(AccountListAdapter accountListAdapter) {
        adapter = accountListAdapter;
    }

    @Override
    public void onClick(View view) {
        AccountItem ai = (AccountItem) view.getTag();
        adapter.showPresenceEditor(ai.getAccount(), new PresenceCallback(this));
    }
}
