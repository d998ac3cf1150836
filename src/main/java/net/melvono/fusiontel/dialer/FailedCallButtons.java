/*
 * Button set for a call that is still active but carries a positive error code: a retry button,
 * resolved from the incoming accept button's id, and a close button. findButtons resolves both
 * from the row view. bindCall attaches listeners tied to the current call, so rebinding a recycled
 * row replaces the old call's handlers.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;
import android.widget.ImageButton;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;
import net.melvono.fusiontel.R;

class FailedCallButtons extends CallButtons {

    private View view;
    private ImageButton retryButton;
    private ImageButton closeButton;

    public FailedCallButtons(View convertView,
            SipCallsManager callsManager, SipAudioManager audioManager) {
        super(callsManager, audioManager);
        this.view = convertView;
    }

    @Override
    protected View[] findButtons() {
        View view = this.view;
        retryButton = (ImageButton) view
                .findViewById(R.id.call_incoming_accept);
        closeButton = (ImageButton) view
                .findViewById(R.id.call_outgoing_close);
        return new View[] {
                retryButton, closeButton
        };
    }

    @Override
    protected void bindCall(Call call) {
        retryButton.setOnClickListener(new RetryFailedCallListener(this, call));
        closeButton.setOnClickListener(new CloseCallListener(this, call));
    }

    @Override
    protected boolean isApplicable(Call call) {
        return call.isActive() && call.getErrorCode() > 0;
    }

}
