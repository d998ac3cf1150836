/*
 * Click handler that flips the microphone mute state of the bound call through the audio manager
 * and then redraws the mic button from the new state. With a null call, the click does nothing.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.util.Logger;

class MicToggleListener implements View.OnClickListener {

    final OngoingCallButtons holder;
    final Call call;

    MicToggleListener(OngoingCallButtons holder, Call call) {
        this.holder = holder;
        this.call = call;
    }

    public void onClick(View v) {
        try {
            SipAudioManager audioManager = holder.getAudioManager();
            // toggle microphone
            if (call != null) {
                boolean muted = !holder.getAudioManager().isMicMuted(call.getId());
                audioManager.setMicMuted(call.getId(), muted);
                holder.updateMicButton(call);
            }
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error toggling mic mute: " + e);
        }
    }

}
