/*
 * Keeps the activity flag and the screens' listeners. refresh, allowed only while the holder is
 * active, first updates the call notification and then gives every listener the same calls array
 * and active call. addListener gives a new listener that snapshot at once, whether the holder is
 * active or not.
 */
package net.melvono.fusiontel.sip;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.VippieApplication;

/**
 * Whether the calls manager is active (its SipManager ready); refresh brings what shows the
 * calls (the ongoing-call notification and the screens' SipCallsListeners) up to date.
 */
public class CallsStateHolder {
    /**
     * volatile, so a flag set on one thread is seen by refresh on another.
     */
    private volatile boolean active;
    /**
     * Copy-on-write, so listeners may add or remove themselves during the loop in refresh, which
     * runs over a snapshot.
     */
    private final List<SipCallsListener> listeners = new CopyOnWriteArrayList<SipCallsListener>();

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Adds the listener and tells it the calls there are now. */
    public void addListener(SipCallsListener listener) {
        listeners.add(listener);
        Call[] calls = getCalls();
        listener.onCallsDetected(calls, getActiveCall(calls));
    }

    public void removeListener(SipCallsListener listener) {
        listeners.remove(listener);
    }

    public void refresh() throws SipException {
        if (!active) {
            throw new SipException("Calls manager not active");
        }
        VippieApplication.refreshCallNotification(VippieApplication.getAppContext());
        Call[] calls = getCalls();
        Call activeCall = getActiveCall(calls);
        for (SipCallsListener listener : listeners) {
            listener.onCallsDetected(calls, activeCall);
        }
    }

    public static Call[] getCalls() {
        SipCallsManager calls = SipManager.getInstance().getCallsManager();
        // Returns an empty array, never null, when SipManager has no calls manager.
        return calls == null ? new Call[0] : calls.getCalls();
    }

    /** The established call not on hold, else the newest; null with no calls. */
    static Call getActiveCall(Call[] calls) {
        // For example, [A held, B established, C ringing] gives B, and [A held, C ringing] gives
        // C, the last entry.
        for (Call call : calls) {
            if (call.isEstablished() && !call.isOnHold()) {
                return call;
            }
        }
        return calls.length == 0 ? null : calls[calls.length - 1];
    }
}
