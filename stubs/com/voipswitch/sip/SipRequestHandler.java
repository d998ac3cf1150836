package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: answers a request another user made of this one (a
 * presence subscription), as the user decided.
 */
public interface SipRequestHandler {
    void respond(SipUri uri, boolean accept) throws SipException;
}
