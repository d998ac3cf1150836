/*
 * Opens the callback screen's contact picker with code 2, which keeps its answer apart from the
 * source picker's code 1.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

/**
 * Picks the destination number from the contacts (request 2).
 */
class PickDestinationListener implements View.OnClickListener {

    final CallbackActivity activity;

    PickDestinationListener(CallbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickContact(2);
    }
}
