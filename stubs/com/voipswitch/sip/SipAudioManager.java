package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the calls' audio as the screens switch it.
 */
public interface SipAudioManager {
    boolean isMicMuted(int callId);

    void setMicMuted(int callId, boolean muted);

    boolean isSpeakerOn();

    void setSpeakerOn(boolean on);
}
