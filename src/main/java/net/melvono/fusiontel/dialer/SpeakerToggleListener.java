/*
 * Click handler that flips the audio manager's speaker state, which is not tied to any call, and
 * then redraws the speaker icon. Any exception is logged rather than thrown.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.util.Logger;

class SpeakerToggleListener implements View.OnClickListener {

    final OngoingCallButtons holder;

    SpeakerToggleListener(OngoingCallButtons holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        try {
            SipAudioManager audioManager = holder.getAudioManager();
            audioManager.setSpeakerOn(!audioManager.isSpeakerOn());
            holder.updateSpeakerButton();
        } catch (Exception e) {
            Logger.error("ContentViewCallsList error toggling speaker: "
                    + e);
        }
    }

}
