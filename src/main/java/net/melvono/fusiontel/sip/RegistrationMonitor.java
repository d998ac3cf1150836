/*
 * Holds two separate pieces of registration news: a boolean set by onRegistered and
 * onRegistrationFailed, and a state text built from numeric codes in onRegState. The text goes to
 * every listener at each code, and to a new listener at once, so a screen added late still shows
 * the last state. The two pieces are updated independently, so the text and isRegistered() can
 * disagree for a while.
 */
package net.melvono.fusiontel.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.util.RegisterStateListener;

/**
 * Whether the account's last registration succeeded, as SipManagerListener reports it, and the
 * registration state's text for the screens that show it (RegisterStateListener).
 */
public class RegistrationMonitor {
    /**
     * Volatile, so a read on another thread sees the latest report.
     */
    private volatile boolean registered;
    /**
     * Copy-on-write, so onRegState can walk the list while a listener adds or removes itself,
     * without a ConcurrentModificationException.
     */
    private final List<RegisterStateListener> listeners = new CopyOnWriteArrayList<RegisterStateListener>();
    /**
     * Null until the first onRegState; addListener shows the not-registered text in its place.
     */
    private String state;
    private String reason;

    public void onRegistered() {
        registered = true;
    }

    public void onRegistrationFailed() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Adds the listener and tells it the state there is now. */
    public void addListener(RegisterStateListener listener) {
        listeners.add(listener);
        listener.onRegisterStateChanged(state != null ? state : text(R.string.status_not_registered), reason);
    }

    public void removeListener(RegisterStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A registration state: -1 started, 0 none, else the registration's result (200 registered,
     * 403 refused credentials), with the server's reason.
     */
    public void onRegState(int code, String reason) {
        // Any code other than -1, 200 and 403 gives the not-registered text, so 0, 401 and 503 all
        // read the same and only reason tells them apart.
        int text = code == -1 ? R.string.regstate_registering : code == 200 ? R.string.status_registered
                : code == 403 ? R.string.regstate_authentification_error : R.string.status_not_registered;
        state = text(text);
        // Kept so that a listener added later gets the same reason along with the state.
        this.reason = reason;
        for (RegisterStateListener listener : listeners) {
            listener.onRegisterStateChanged(state, reason);
        }
    }

    private static String text(int resId) {
        return VippieApplication.getAppContext().getString(resId);
    }
}
