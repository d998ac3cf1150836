package com.voipswitch.sip;

import com.voipswitch.messaging.ContactRecord;

/**
 * Stand-in for the maker's SIP library: a listener of the SipManager that does nothing until a
 * subclass overrides what it wants. Calls are created, started (placed or ringing in), connected
 * and ended; onError and onContactRecord report the manager's message records and errors.
 */
public class SipListenerAdapter {
    public void onCallCreated(SipCall call) {
    }

    public void onCallStarted(SipCall call) {
    }

    public void onCallConnected(SipCall call) {
    }

    public void onCallEnded(SipCall call) {
    }

    public void onConferenceStarted(SipConference conference) {
    }

    public void onConferenceEnded(SipConference conference) {
    }

    public void onError(int code) {
    }

    public void onContactRecord(ContactRecord record) {
    }
}
