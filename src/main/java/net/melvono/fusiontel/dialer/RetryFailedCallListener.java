/*
 * Click handler for a failed call's retry button. It hangs up the failed call, then dials its
 * remote party again with the same video flag.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class RetryFailedCallListener implements View.OnClickListener {

    final FailedCallButtons holder;
    final Call call;

    RetryFailedCallListener(FailedCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            // Hang-up runs first. If it throws, the catch skips makeCall and no new call is
            // placed.
            holder.getCallsManager().hangup(call);
            // dial the same party again
            holder.getCallsManager().makeCall(call.getRemoteParty(), call.isVideo());
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error retrying call: " + e);
        }
    }

}
