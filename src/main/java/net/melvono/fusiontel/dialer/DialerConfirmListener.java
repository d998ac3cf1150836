/*
 * Dialog button handler that re-enables the SIP session held by the application's SIP manager.
 * When there is no session, the click does nothing.
 */
package net.melvono.fusiontel.dialer;

import android.content.DialogInterface;

import com.voipswitch.sip.SipSession;
import net.melvono.fusiontel.VippieApplication;

class DialerConfirmListener implements DialogInterface.OnClickListener {

    final DialerActivity activity;

    DialerConfirmListener(DialerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        SipSession session = VippieApplication
                .getSipManager().getSession();
        if (session != null) {
            session.setEnabled(true);
        }
    }

}
