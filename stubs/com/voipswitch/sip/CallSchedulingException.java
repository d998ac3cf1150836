package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: an incoming call could not be taken (too many calls, or a
 * phone call going on); it has been rejected.
 */
public class CallSchedulingException extends Exception {
    public CallSchedulingException(String message) {
        super(message);
    }
}
