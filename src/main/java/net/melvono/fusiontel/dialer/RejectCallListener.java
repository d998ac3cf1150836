/*
 * Click handler for an incoming call's reject button. It rejects by hanging up the bound call
 * through the holder's calls manager and logs any exception instead of propagating it.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class RejectCallListener implements View.OnClickListener {

    final IncomingCallButtons holder;
    final Call call;

    RejectCallListener(IncomingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            holder.getCallsManager().hangup(call);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error accepting call: " + e);
        }
    }

}
