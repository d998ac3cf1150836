package com.voipswitch.media.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's video engine (camera, codec and renderer), which can't be had. There
 * is no picture: a call's video is ready as soon as it is started, and stopped when it is
 * stopped; each observer hears of both once.
 */
public final class VideoEngine {
    /** Hears when a call's video shows and when it stops. */
    public interface Observer {
        void notifyVideoReady();

        void notifyVideoStopped();
    }

    private static final Map<Integer, Observer> RUNNING = new HashMap<Integer, Observer>();

    private VideoEngine() {
    }

    public static void start(int callId, Observer observer) {
        synchronized (RUNNING) {
            if (RUNNING.get(callId) == observer) {
                return;
            }
            RUNNING.put(callId, observer);
        }
        observer.notifyVideoReady();
    }

    public static void stop(int callId) {
        Observer observer;
        synchronized (RUNNING) {
            observer = RUNNING.remove(callId);
        }
        if (observer != null) {
            observer.notifyVideoStopped();
        }
    }
}
