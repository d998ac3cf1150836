/*
 * Handles the video-offer broadcast for one call by setting a fixed status text on that call; the
 * offer itself is not accepted here.
 */
package net.melvono.fusiontel.sip;

import android.content.Intent;

/**
 * INTENT_REMOTE_VIDEO_OFFER: the other side offers video in a call; the engine answered it with
 * audio only, and the call's listeners hear of the offer through the state change.
 */
class IncomingVideoOfferReceiver extends CallReceiver {

    IncomingVideoOfferReceiver(SipCallsManager callsManager) {
        super(callsManager);
    }

    @Override
    void onCall(PhoneSipCall call, Intent intent) {
        // Only the status text changes: the call's video flag and state stay as they were, so the
        // call carries on with audio.
        call.offerVideo();
    }
}
