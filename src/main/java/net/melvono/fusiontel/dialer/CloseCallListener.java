/*
 * Click handler for the close button of a failed call. It hangs up the bound call through the
 * holder's calls manager and logs any exception instead of throwing it.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class CloseCallListener implements View.OnClickListener {

    final FailedCallButtons holder;
    final Call call;

    CloseCallListener(FailedCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            // close call
            holder.getCallsManager().hangup(call);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error closing call: " + e);
        }
    }

}
