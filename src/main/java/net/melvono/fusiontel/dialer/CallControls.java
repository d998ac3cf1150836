/*
 * Holds the four button sets of one row in a fixed order and, for each call, shows the first set
 * that applies.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCallsManager;

/**
 * The buttons of a call row: of the sets that share the row, the first that applies to the call
 * shows, bound to it. The sets share some buttons, so the others are hidden first; the outgoing
 * set applies to every call and comes last.
 */
class CallControls {

    private final CallButtons[] sets;

    CallControls(View row, SipCallsManager callsManager, SipAudioManager audioManager) {
        sets = new CallButtons[] { new IncomingCallButtons(row, callsManager, audioManager),
                new FailedCallButtons(row, callsManager, audioManager), new OngoingCallButtons(row, callsManager, audioManager),
                new OutgoingCallButtons(row, callsManager, audioManager) };
    }

    /**
     * Every set but the chosen one is hidden inside the loop, and the chosen set is shown only
     * after it, so a button it shares with a later set ends up visible. Example: for a call that
     * both Ongoing and Outgoing apply to, Incoming, Failed and Outgoing are hidden, then Ongoing
     * is shown and bound.
     */
    void update(Call call) {
        CallButtons shown = null;
        for (CallButtons set : sets) {
            if (shown == null && set.isApplicable(call)) {
                shown = set;
            } else {
                set.setVisible(false);
            }
        }
        shown.setVisible(true);
        shown.bindCall(call);
    }
}
