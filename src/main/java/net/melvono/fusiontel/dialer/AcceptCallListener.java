/*
 * Click handler for an incoming call's accept button. It asks the holder's calls manager to answer
 * the bound call with video off, and logs any failure instead of letting it escape the click.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class AcceptCallListener implements View.OnClickListener {

    final IncomingCallButtons holder;
    final Call call;

    AcceptCallListener(IncomingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            // accept call to audio
            holder.getCallsManager().answer(call, false);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error accepting call: " + e);
        }
    }

}
