package net.melvono.fusiontel.sip;

import com.voipswitch.sip.SipException;

import net.melvono.fusiontel.VippieApplication;

/**
 * Whether the calls manager is active (its SipManager ready); refresh brings what shows the
 * calls (the ongoing-call notification) up to date.
 */
public class CallsStateHolder {
    private volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void refresh() throws SipException {
        if (!active) {
            throw new SipException("Calls manager not active");
        }
        VippieApplication.refreshCallNotification(VippieApplication.getAppContext());
    }
}
