/*
 * Click handler for the video-accept button of an incoming call. It answers the bound call through
 * the holder's calls manager with the video flag set, and logs any exception instead of letting it
 * escape the click.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class AcceptVideoCallListener implements View.OnClickListener {

    final IncomingCallButtons holder;
    final Call call;

    AcceptVideoCallListener(IncomingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            // accept call to audio and video
            holder.getCallsManager().answer(call, true);
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error accepting video call: " + e);
        }
    }

}
