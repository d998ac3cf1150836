/*
 * Opens the callback screen's contact picker with code 1, which keeps its answer apart from the
 * destination picker's code 2.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

/**
 * Picks the source number from the contacts (request 1).
 */
class PickSourceListener implements View.OnClickListener {

    final CallbackActivity activity;

    PickSourceListener(CallbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickContact(1);
    }
}
