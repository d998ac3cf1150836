/*
 * Forwards a click on a row's avatar to the adapter, which reads the clicked account from the
 * view's tag.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;

    AvatarClickListener(AccountListAdapter accountListAdapter) {
        adapter = accountListAdapter;
    }

    @Override
    public void onClick(View view) {
        adapter.onAccountViewClick(view);
    }
}
