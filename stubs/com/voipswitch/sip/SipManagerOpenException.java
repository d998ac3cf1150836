package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: the SIP manager could not be opened.
 */
public class SipManagerOpenException extends Exception {
    public SipManagerOpenException(String message) {
        super(message);
    }
}
