/*
 * Button set with a single end button resolved from the row view, whose click hangs up the bound
 * call through RetryCallListener. isApplicable accepts every call, so this set matches whenever it
 * is checked, regardless of state or direction.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;
import android.widget.ImageButton;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import net.melvono.fusiontel.R;

class OutgoingCallButtons extends CallButtons {

    private View view;
    private ImageButton endButton;

    public OutgoingCallButtons(View convertView,
            SipCallsManager callsManager, SipAudioManager audioManager) {
        super(callsManager, audioManager);
        this.view = convertView;
    }

    @Override
    protected View[] findButtons() {
        endButton = (ImageButton) view
                .findViewById(R.id.call_outgoing_end);
        return new View[] {
                endButton
        };
    }

    @Override
    protected void bindCall(Call call) {
        endButton.setOnClickListener(new RetryCallListener(this, call));
    }

    @Override
    protected boolean isApplicable(Call call) {
        return true;
    }

}
