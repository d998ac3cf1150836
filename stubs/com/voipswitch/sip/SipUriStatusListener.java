package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: status changes of a SIP address.
 */
public interface SipUriStatusListener {
    void onStatusChanged(SipUri uri, int status, String text);

    void onStatusChanged(SipUri uri, int status);
}
