/*
 * Dialog button handler that dials the current number anyway and then clears the activity's
 * pending-dialog reference.
 */
package net.melvono.fusiontel.dialer;

import android.content.DialogInterface;

class DialerCancelListener implements DialogInterface.OnClickListener {

    final DialerActivity activity;

    DialerCancelListener(DialerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.dialNumber();
        activity.pendingDialog = null;
    }

}
