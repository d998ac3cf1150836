package net.melvono.fusiontel.sip;

/**
 * Whether the account's last registration succeeded, as SipManagerListener reports it.
 */
public class RegistrationMonitor {
    private volatile boolean registered;

    public void onRegistered() {
        registered = true;
    }

    public void onRegistrationFailed() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }
}
