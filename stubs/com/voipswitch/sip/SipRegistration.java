package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the account's registration, as SipManager hands it out.
 */
public interface SipRegistration {
    /** Registers the account with the current settings; the result comes to the observers. */
    void start();
}
