/*
 * Click handler for an ongoing call's end button. It hangs up the bound call through the holder's
 * calls manager and logs any exception rather than letting it escape the click.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class EndCallListener implements View.OnClickListener {

    final OngoingCallButtons holder;
    final Call call;

    EndCallListener(OngoingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            // close call
            holder.getCallsManager().hangup(call);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error ending call: "
                    + e);
        }
    }

}
