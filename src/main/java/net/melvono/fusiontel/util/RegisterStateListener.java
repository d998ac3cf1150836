/*
 * The callback through which the registration state text reaches screens; reason may be null.
 */
package net.melvono.fusiontel.util;

/**
 * Hears the SIP account's registration state (RegistrationMonitor): the state's text and the
 * server's reason, if any.
 */
public interface RegisterStateListener {
    void onRegisterStateChanged(String state, String reason);
}
