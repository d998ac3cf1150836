package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: what a SipManager tells its observers. status is the SIP
 * answer to the registration (200 registered, 403 refused credentials, 0 none).
 */
public interface SipManagerObserver {
    void onOpen(SipManager sipManager);

    void onReady(SipManager sipManager);

    void onClose(SipManager sipManager);

    void onRegistrationStarted(SipManager sipManager);

    void onRegistrationResult(SipManager sipManager, int status, int sipCode, String text);
}
