package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a failed SIP library operation.
 */
public class SipException extends Exception {
    public SipException() {
    }

    public SipException(String message) {
        super(message);
    }

    public SipException(Throwable cause) {
        super(cause);
    }
}
