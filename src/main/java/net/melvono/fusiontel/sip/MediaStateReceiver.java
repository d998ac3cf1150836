/*
 * Turns a call's media-state broadcast into the call's two hold flags, one for a hold made here
 * and one for a hold made by the other side.
 */
package net.melvono.fusiontel.sip;

import android.content.Intent;

/** MEDIASTATE_CHANGED: 1 active, 2 held here, 3 held by the other side. */
class MediaStateReceiver extends CallReceiver {

    MediaStateReceiver(SipCallsManager callsManager) {
        super(callsManager);
    }

    @Override
    void onCall(PhoneSipCall call, Intent intent) {
        int state = intent.getIntExtra("EXTRA_AUDIO_MEDIA_STATE", 0);
        // A missing extra reads as 0, and state 1 means active; both give false, false, so any
        // value but 2 or 3 clears both holds.
        call.setHoldState(state == 2, state == 3);
    }
}
