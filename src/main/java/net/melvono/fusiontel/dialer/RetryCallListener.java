/*
 * Click handler attached to the outgoing end button. It hangs up the bound call through the
 * holder's calls manager and logs any exception instead of throwing it.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class RetryCallListener implements View.OnClickListener {

    final OutgoingCallButtons holder;
    final Call call;

    RetryCallListener(OutgoingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            holder.getCallsManager().hangup(call);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error retrying call: " + e);
        }
    }

}
