package com.voipswitch.sip;

import java.util.EventObject;

/**
 * Stand-in for the maker's SIP library: a registration event; its source is the SipManager that
 * reports it.
 */
public class SipEvent extends EventObject {
    public SipEvent(SipManager source) {
        super(source);
    }
}
