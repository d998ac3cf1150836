/*
 * Copies the state from a CALLSTATE_CHANGED broadcast into the PhoneSipCall before the base class
 * reports it.
 */
package net.melvono.fusiontel.sip;

import android.content.Intent;

/** CALLSTATE_CHANGED: the call's new engine state and its text. */
class CallStateReceiver extends CallReceiver {

    CallStateReceiver(SipCallsManager callsManager) {
        super(callsManager);
    }

    @Override
    void onCall(PhoneSipCall call, Intent intent) {
        // A missing state reads as 0, and a missing text as null.
        call.setStatus(intent.getIntExtra("EXTRA_CALLSTATE", 0), intent.getStringExtra("EXTRA_STATUS_INFO"));
    }
}
