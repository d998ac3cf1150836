package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the calls manager as the screens use it.
 */
public interface SipCallsManager {
    Call makeCall(SipUri uri, boolean video) throws SipCallException;

    void answer(Call call, boolean video) throws SipCallException;

    void hangup(Call call) throws SipCallException;

    Call[] getCalls();
}
