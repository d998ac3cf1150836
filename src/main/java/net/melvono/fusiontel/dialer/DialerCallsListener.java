/*
 * Calls listener for the dialer. After the base handling of a detected calls snapshot, it logs and
 * passes the calls and active call to the activity only when the array is non-empty.
 */
package net.melvono.fusiontel.dialer;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;
import net.melvono.fusiontel.sip.SipCallsListener;

class DialerCallsListener extends SipCallsListener {

    final DialerActivity activity;

    DialerCallsListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCallsDetected(Call[] calls, Call activeCall) {
        super.onCallsDetected(calls, activeCall);

        // if there are active calls
        if (calls.length > 0) {
            Logger
                    .info("DialerTabsActivity detected active calls: "
                            + activeCall);
            activity.onActiveCalls(calls, activeCall);
        }
    }

}
