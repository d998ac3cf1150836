/*
 * Button set for an active call that has not reached state 5: mic toggle, speaker toggle and end.
 * findButtons resolves the buttons and draws their initial icons. bindCall attaches listeners
 * bound to the current call. After each toggle, the mic and speaker listeners call back into
 * updateMicButton and updateSpeakerButton so the icons follow the audio manager's state.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;
import android.widget.ImageButton;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import net.melvono.fusiontel.R;

class OngoingCallButtons extends CallButtons {

    private View view;
    private ImageButton micButton;
    private ImageButton speakerButton;
    private ImageButton endButton;

    public OngoingCallButtons(View convertView,
            SipCallsManager callsManager, SipAudioManager audioManager) {
        super(callsManager, audioManager);
        this.view = convertView;
    }

    @Override
    protected View[] findButtons() {
        View view = this.view;
        micButton = (ImageButton) view
                .findViewById(R.id.call_outgoing_toggle_mic);
        speakerButton = (ImageButton) view
                .findViewById(R.id.call_outgoing_toggle_speaker);
        endButton = (ImageButton) view
                .findViewById(R.id.call_outgoing_end);

        // A null call draws the mic as unmuted.
        updateMicButton(null);
        updateSpeakerButton();

        return new View[] {
                micButton, speakerButton, endButton
        };
    }

    @Override
    protected void bindCall(Call call) {
        micButton.setOnClickListener(new MicToggleListener(this, call));
        speakerButton.setOnClickListener(new SpeakerToggleListener(this));
        endButton.setOnClickListener(new EndCallListener(this, call));
    }

    final void updateMicButton(Call call) {
        // check if microphone is not muted
        boolean micActive = call == null || !getAudioManager().isMicMuted(call.getId());

        int imgId = micActive ? R.drawable.button_calling_toggle_mic_off
                : R.drawable.button_calling_toggle_mic;
        micButton.setImageResource(imgId);
    }

    final void updateSpeakerButton() {
        // Same pattern: speaker on selects the speaker_off drawable, speaker off the plain speaker
        // drawable.
        int imgId = getAudioManager().isSpeakerOn() ? R.drawable.button_calling_toggle_speaker_off : R.drawable.button_calling_toggle_speaker;
        speakerButton.setImageResource(imgId);
    }

    @Override
    protected boolean isApplicable(Call call) {
        return call.isActive()
                && call.getState() != 5;
    }

}
