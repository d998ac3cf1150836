package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a call operation failed.
 */
public class SipCallException extends Exception {
    public SipCallException(String message) {
        super(message);
    }

    public SipCallException(Throwable cause) {
        super(cause);
    }
}
