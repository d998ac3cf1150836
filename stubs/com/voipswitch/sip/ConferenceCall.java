package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a call joining other calls.
 */
public abstract class ConferenceCall extends Call {
    protected ConferenceCall(SipUri uri, int type, boolean video) {
        super(uri, type, video);
    }

    public abstract int getCallCount();

    public abstract Call getCall(int index);
}
