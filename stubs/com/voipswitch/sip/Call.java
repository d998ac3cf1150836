package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: one call. States: 0 new, 1 incoming, 2 dialing,
 * 3 ringing, 4 established, 5 ended. A call is active until the user closes it (hangup of an
 * ended call, or a rejection), so that an ended call can still be shown, retried or closed.
 */
public abstract class Call {
    private final SipUri uri;
    private final int type;
    private boolean video;
    private int id = -1;
    private int state;
    private int errorCode;
    private boolean onHold;
    private boolean remoteHold;
    private long startTime;
    private boolean active = true;

    protected Call(SipUri uri, int type, boolean video) {
        this.uri = uri;
        this.type = type;
        this.video = video;
    }

    public SipUri getUri() {
        return uri;
    }

    /** The other party: the call's address under its second name. */
    public SipUri getRemoteParty() {
        return getUri();
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    /** Moves to state; an end with a SIP error code >= 300 keeps the code. */
    protected void changeState(int state, int errorCode) {
        if (state == 4 && this.state != 4) {
            startTime = System.currentTimeMillis();
        }
        this.state = state;
        if (errorCode >= 300) {
            this.errorCode = errorCode;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isIncoming() {
        return state == 1;
    }

    public boolean isEstablished() {
        return state == 4;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /** The engine has no conferences. */
    public boolean isInConference() {
        return false;
    }

    public boolean hasVideo() {
        return video && state == 4;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public boolean isRemoteHold() {
        return remoteHold;
    }

    public void setHoldState(boolean onHold, boolean remoteHold) {
        this.onHold = onHold;
        this.remoteHold = remoteHold;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "Call[id=" + id + ", uri=" + uri + ", state=" + state + "]";
    }
}
