package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a request of a SipClient that the server did not answer,
 * or answered with a refusal.
 */
public class SipError {
    private final String message;

    public SipError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
