/*
 * Forwards a click on a row's presence icon to the adapter, which opens the presence choice dialog
 * for that row's account.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

class StatusClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;

    StatusClickListener(AccountListAdapter accountListAdapter) {
        adapter = accountListAdapter;
    }

    @Override
    public void onClick(View view) {
        adapter.onAccountViewClick(view);
    }
}
