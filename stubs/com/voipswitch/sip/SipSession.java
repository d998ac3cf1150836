package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the user's SIP session, which the user may turn off.
 */
public interface SipSession {
    void setEnabled(boolean enabled);
}
