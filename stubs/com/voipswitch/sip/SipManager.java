/*
 * Keeps three listener lists that skip null and duplicate entries, and each fire method tells the
 * members of its lists in the order they were added. Because the lists are copy-on-write, a
 * listener added or removed during delivery only counts from the next event. Registration results
 * also reach the event listeners, but onRegistered is called only for status 200.
 */
package com.voipswitch.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's SIP library: the SIP manager the app observes. It keeps the observers,
 * the registration event listeners and the call listeners, and tells them, in the order they were
 * added, what the implementation and its calls manager (BaseCallsManager) report.
 */
public abstract class SipManager {
    private final List<SipManagerObserver> observers = new CopyOnWriteArrayList<SipManagerObserver>();
    private final List<SipEventListener> eventListeners = new CopyOnWriteArrayList<SipEventListener>();
    private final List<SipListenerAdapter> callListeners = new CopyOnWriteArrayList<SipListenerAdapter>();

    public void addListener(SipManagerObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeListener(SipManagerObserver observer) {
        observers.remove(observer);
    }

    public void addListener(SipEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeListener(SipEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addListener(SipListenerAdapter listener) {
        if (listener != null && !callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeListener(SipListenerAdapter listener) {
        callListeners.remove(listener);
    }

    public abstract void open() throws SipManagerOpenException;

    public abstract void close();

    public abstract boolean isRegistered();

    public abstract SipRegistration getRegistration();

    public abstract SipRequestHandler getRequestHandler();

    public abstract SipSession getSession();

    protected void fireOpen() {
        for (SipManagerObserver observer : observers) {
            observer.onOpen(this);
        }
    }

    protected void fireReady() {
        for (SipManagerObserver observer : observers) {
            observer.onReady(this);
        }
    }

    protected void fireClose() {
        for (SipManagerObserver observer : observers) {
            observer.onClose(this);
        }
    }

    protected void fireRegistrationStarted() {
        for (SipManagerObserver observer : observers) {
            observer.onRegistrationStarted(this);
        }
        for (SipEventListener listener : eventListeners) {
            listener.onRegistering(new SipEvent(this));
        }
    }

    protected void fireRegistrationResult(int status, int sipCode, String text) {
        for (SipManagerObserver observer : observers) {
            observer.onRegistrationResult(this, status, sipCode, text);
        }
        for (SipEventListener listener : eventListeners) {
            SipEvent event = new SipEvent(this);
            if (status == 200) {
                listener.onRegistered(event);
            }
            listener.onRegistrationResponse(event, sipCode, 0, text);
        }
    }

    /** Tells the call listeners of a message record the engine received. */
    public void fireContactRecord(com.voipswitch.messaging.ContactRecord record) {
        for (SipListenerAdapter listener : callListeners) {
            listener.onContactRecord(record);
        }
    }

    /** Tells the call listeners of a call: 0 created, 1 started, 2 connected, 3 ended. */
    void fireCallEvent(int event, SipCall call) {
        for (SipListenerAdapter listener : callListeners) {
            switch (event) {
            case 0:
                listener.onCallCreated(call);
                break;
            case 1:
                listener.onCallStarted(call);
                break;
            case 2:
                listener.onCallConnected(call);
                break;
            default:
                listener.onCallEnded(call);
            }
        }
    }
}
