/*
 * Dialog button handler that ignores which button was pressed and forwards the click to the
 * activity's onDialogConfirmed.
 */
package net.melvono.fusiontel.dialer;

import android.content.DialogInterface;

class DialerDialogListener implements DialogInterface.OnClickListener {

    final DialerActivity activity;

    DialerDialogListener(DialerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogConfirmed();

    }

}
