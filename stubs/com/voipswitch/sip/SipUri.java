package com.voipswitch.sip;

import com.voipswitch.util.Uri;

/**
 * Stand-in for the maker's SIP library: a SIP address (sip:user@host[:port]).
 */
public class SipUri extends Uri {
    public static SipUri parse(String text) {
        return (SipUri) Uri.parse(text, new SipUri());
    }

    /** There is no pool to give it back to. */
    public void release() {
    }
}
