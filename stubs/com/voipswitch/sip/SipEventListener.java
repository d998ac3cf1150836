package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: hears the account's registrations from the SipManager
 * (VippieApplication.getSipEventRegistry()). responseCode is the SIP answer (200 registered);
 * oldRegistrationExpires is the expiry of the registration before, 0 as the engine reports none.
 */
public interface SipEventListener {
    void onRegistering(SipEvent event);

    void onRegistered(SipEvent event);

    void onUnregistering(SipEvent event);

    void onUnregistered(SipEvent event);

    void onRegistrationResponse(SipEvent event, int responseCode, int oldRegistrationExpires, String responseText);
}
