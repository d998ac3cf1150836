/*
 * callId records which call's video the engine runs, and showCall switches it, always stopping the
 * old video before starting the new one. The engine's callbacks go to listener, and startVideo and
 * stopVideo show or hide this view, which is hidden from construction.
 */
package net.melvono.fusiontel.dialer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.voipswitch.media.video.VideoEngine;
import com.voipswitch.sip.Call;

/**
 * The video of the call being shown: the video engine runs while the call has video, and this
 * view shows from the moment the engine reports the video ready until it reports it stopped.
 */
public class VideoContent extends FrameLayout {
    final Handler handler = new VideoHandler(this);
    private final VideoListener listener = new VideoContentListener(this);
    /**
     * -1 means no video is running; call ids are treated as 0 or more.
     */
    private int callId = -1;

    public VideoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Runs the video of call while it has video (null for none). */
    public void showCall(Call call) {
        // A call without video counts as none. Example: with callId 3, showCall(call 5 with video)
        // stops 3 and then starts 5; calling showCall(call 5) again returns at once.
        int id = call != null && call.hasVideo() ? call.getId() : -1;
        if (id == callId) {
            return;
        }
        if (callId >= 0) {
            VideoEngine.stop(callId);
        }
        callId = id;
        if (id >= 0) {
            VideoEngine.start(id, listener);
        }
    }

    void execute(Runnable runnable) {
        // Runs the task at once on the calling thread.
        runnable.run();
    }

    void startVideo() {
        setVisibility(VISIBLE);
    }

    void stopVideo() {
        setVisibility(GONE);
    }
}
