package com.voipswitch.sip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the maker's SIP library: keeps the calls list and runs the call operations through
 * the hooks its subclass implements. A call leaves the list when its state becomes 5 (ended),
 * unless it failed (an error code): that one stays, for the user to retry or close (hangup). The
 * SipManager's call listeners hear each listed call created and started, connected (state 4) and
 * ended.
 */
public abstract class BaseCallsManager implements SipCallsManager {
    private final List<Call> calls = new ArrayList<Call>();
    private final Set<Call> failed = new HashSet<Call>();
    private final List<Call> connected = new ArrayList<Call>();
    private SipConfig config;
    private SipManager sipManager;

    public abstract int getNativeCallState();

    public abstract int getMaxCalls();

    public abstract String getCallStatusText(Call call);

    protected abstract SipCall createCall(SipUri uri, int flags, boolean video);

    protected void start(SipConfig config) {
        this.config = config;
    }

    protected void stop() {
    }

    public SipConfig getConfig() {
        return config;
    }

    /** The SipManager whose call listeners hear of this manager's calls. */
    public void setSipManager(SipManager sipManager) {
        this.sipManager = sipManager;
    }

    private void fireCallEvent(int event, Call call) {
        if (sipManager != null) {
            sipManager.fireCallEvent(event, (SipCall) call);
        }
    }

    protected void onOutgoingCall(Call call) {
    }

    protected void onIncomingCall(Call call) {
    }

    protected void onCallEnded(SipCall call) {
    }

    protected abstract int makeCall(Call call) throws SipCallException;

    protected abstract void acceptCall(Call call, boolean video) throws SipCallException;

    protected abstract void hangUpCall(Call call) throws SipCallException;

    protected abstract void setCallHold(Call call, boolean hold) throws SipCallException;

    protected abstract void sendDtmf(Call call, String digits) throws SipCallException;

    protected abstract void updateCall(Call call) throws SipCallException;

    protected abstract void transferCall(Call call, SipUri destination) throws SipCallException;

    protected abstract void attendedTransfer(Call call, Call otherCall) throws SipCallException;

    protected abstract int getInvalidCallId();

    protected abstract void rejectCall(Call call);

    protected abstract void onCallStateChanged(Call call, int newState, int lastStatusCode);

    @Override
    public Call makeCall(SipUri uri, boolean video) throws SipCallException {
        if (getCalls().length >= getMaxCalls()) {
            throw new SipCallException("Too many calls: " + getMaxCalls());
        }
        SipCall call = createCall(uri, 0, video);
        int id = makeCall(call);
        if (id == getInvalidCallId()) {
            throw new SipCallException("No call id for " + uri);
        }
        call.setId(id);
        synchronized (calls) {
            calls.add(call);
        }
        fireCallEvent(0, call);
        onOutgoingCall(call);
        fireCallEvent(1, call);
        return call;
    }

    @Override
    public void answer(Call call, boolean video) throws SipCallException {
        acceptCall(call, video);
    }

    /**
     * An incoming call not yet accepted is rejected and closed; an ended call is closed (it is no
     * longer active); any other is hung up.
     */
    @Override
    public void hangup(Call call) throws SipCallException {
        if (call.getState() == 5) {
            synchronized (calls) {
                calls.remove(call);
                failed.remove(call);
            }
            call.setActive(false);
            onCallStateChanged(call, 5, call.getErrorCode());
        } else if (call.isIncoming() && !((SipCall) call).isAccepted()) {
            rejectCall(call);
            call.setActive(false);
        } else {
            hangUpCall(call);
        }
    }

    @Override
    public Call[] getCalls() {
        synchronized (calls) {
            return calls.toArray(new Call[0]);
        }
    }

    public Call findCall(int id) {
        for (Call call : getCalls()) {
            if (call.getId() == id) {
                return call;
            }
        }
        return null;
    }

    /**
     * Takes an incoming call into the list and tells the subclass; with no room for it, or while a
     * phone call goes on, the call is rejected.
     */
    public void scheduleIncomingCall(Call call) throws CallSchedulingException {
        if (getCalls().length >= getMaxCalls() || getNativeCallState() != 0) {
            rejectCall(call);
            throw new CallSchedulingException("Call " + call.getId() + " rejected: busy");
        }
        synchronized (calls) {
            calls.add(call);
        }
        fireCallEvent(0, call);
        onIncomingCall(call);
        fireCallEvent(1, call);
    }

    /** A call's state has changed to its current one; an ended call is over once. */
    public void callStateChanged(Call call, int lastStatusCode) {
        if (call.getState() == 5) {
            boolean ended;
            synchronized (calls) {
                ended = calls.contains(call) && !failed.contains(call);
                if (call.getErrorCode() > 0 && call.isActive()) {
                    failed.add(call);
                } else {
                    calls.remove(call);
                }
                connected.remove(call);
            }
            if (ended) {
                onCallEnded((SipCall) call);
                fireCallEvent(3, call);
            }
        } else if (call.getState() == 4) {
            boolean first;
            synchronized (calls) {
                first = calls.contains(call) && !connected.contains(call) && connected.add(call);
            }
            if (first) {
                fireCallEvent(2, call);
            }
        }
        onCallStateChanged(call, call.getState(), lastStatusCode);
    }

    /** A phone call has been picked up: the established calls go on hold. */
    public void onPhoneStateChanged() {
        if (getNativeCallState() != 2) {
            return;
        }
        for (Call call : getCalls()) {
            if (call.getState() == 4 && !call.isOnHold()) {
                try {
                    setCallHold(call, true);
                } catch (SipCallException e) {
                    // The call stays as it is.
                }
            }
        }
    }
}
