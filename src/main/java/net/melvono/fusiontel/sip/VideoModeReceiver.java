/*
 * Sets a call's video flag from its video-mode broadcast.
 */
package net.melvono.fusiontel.sip;

import android.content.Intent;

/** VIDEOMODE_CHANGED: the extra is an int here, non-zero with video. */
class VideoModeReceiver extends CallReceiver {

    VideoModeReceiver(SipCallsManager callsManager) {
        super(callsManager);
    }

    @Override
    void onCall(PhoneSipCall call, Intent intent) {
        // A missing extra reads as 0, so the call is set to audio only.
        call.setVideo(intent.getIntExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", 0) != 0);
    }
}
