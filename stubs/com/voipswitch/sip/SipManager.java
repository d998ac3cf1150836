package com.voipswitch.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's SIP library: the SIP manager the app observes. It keeps the observers
 * and tells them, in the order they were added, what the implementation reports.
 */
public abstract class SipManager {
    private final List<SipManagerObserver> observers = new CopyOnWriteArrayList<SipManagerObserver>();

    public void addListener(SipManagerObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeListener(SipManagerObserver observer) {
        observers.remove(observer);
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
    }

    protected void fireRegistrationResult(int status, int sipCode, String text) {
        for (SipManagerObserver observer : observers) {
            observer.onRegistrationResult(this, status, sipCode, text);
        }
    }
}
