/*
 * Click listener that finishes the activity it was built with, whichever view was clicked.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen.
 */
class CancelClickListener implements View.OnClickListener {

    final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
