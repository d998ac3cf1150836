package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: told how a sent SIP MESSAGE fared, with the SIP answer's
 * code (accepted) and reason, and of later delivery statuses.
 */
public interface SipMessageCallback {
    void onMessageResult(SipUri to, int accepted, String reason);

    void onMessageStatus(SipUri to, int status);
}
