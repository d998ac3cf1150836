package com.voipswitch.media.audio.backend.webrtc;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's audio engine. There is no audio: it keeps the loudspeaker and the
 * per-call mute state the code sets, and reports them as the call's statistics.
 */
public final class AudioEngineWebRTC {
    private static boolean loudspeaker;
    private static final Map<Integer, Boolean> MUTED = new HashMap<Integer, Boolean>();

    private AudioEngineWebRTC() {
    }

    public static synchronized void setLoudspeakerStatus(boolean on) {
        loudspeaker = on;
    }

    public static synchronized boolean getLoudspeakerStatus() {
        return loudspeaker;
    }

    public static synchronized void setCallMute(int callId, boolean mute) {
        MUTED.put(callId, mute);
    }

    public static synchronized boolean getCallMuteStatus(int callId) {
        return Boolean.TRUE.equals(MUTED.get(callId));
    }

    public static synchronized String getCallInfoStatistics(int callId) {
        return "call " + callId + ": no media, mic " + (getCallMuteStatus(callId) ? "muted" : "on") + ", loudspeaker "
                + (loudspeaker ? "on" : "off");
    }
}
