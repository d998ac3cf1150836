/*
 * Button set for incoming calls: accept, accept with video, and reject, resolved from the row view
 * by findButtons. bindCall gives each button a fresh listener bound to the current call, which
 * replaces any listener left from a previous call on a recycled row.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;
import android.widget.ImageButton;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import net.melvono.fusiontel.R;

class IncomingCallButtons extends CallButtons {

    private View view;
    private ImageButton acceptButton;
    private ImageButton acceptVideoButton;
    private ImageButton rejectButton;

    public IncomingCallButtons(View convertView,
            SipCallsManager callsManager, SipAudioManager audioManager) {
        super(callsManager, audioManager);
        this.view = convertView;
    }

    @Override
    protected View[] findButtons() {
        View view = this.view;
        acceptButton = (ImageButton) view
                .findViewById(R.id.call_incoming_accept);
        acceptVideoButton = (ImageButton) view
                .findViewById(R.id.call_incoming_accept_video);
        rejectButton = (ImageButton) view
                .findViewById(R.id.call_incoming_reject);

        return new View[] {
                acceptButton, acceptVideoButton, rejectButton
        };
    }

    @Override
    protected void bindCall(Call call) {
        acceptButton.setOnClickListener(new AcceptCallListener(this, call));
        // When hidden, the video button is INVISIBLE rather than GONE, so it keeps its layout
        // space. Its listener is still set even for audio-only calls.
        acceptVideoButton.setVisibility(call.isVideo() ? View.VISIBLE
                : View.INVISIBLE);
        acceptVideoButton.setOnClickListener(new AcceptVideoCallListener(this, call));
        rejectButton.setOnClickListener(new RejectCallListener(this, call));
    }

    @Override
    protected boolean isApplicable(Call call) {
        // Matches on the incoming flag alone, regardless of call state.
        return call.isIncoming();
    }

}
