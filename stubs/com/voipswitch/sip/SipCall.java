package com.voipswitch.sip;

/**
 * Stand-in for the maker's SIP library: a call the app acts on through its SIP engine.
 */
public abstract class SipCall extends Call {
    private boolean accepted;
    private String statusText = "";

    protected SipCall(SipUri uri, int type, boolean video) {
        super(uri, type, video);
    }

    public boolean isAccepted() {
        return accepted;
    }

    protected void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getStatusText() {
        return statusText;
    }

    protected void setStatusText(String statusText) {
        this.statusText = statusText == null ? "" : statusText;
    }

    public abstract void accept(boolean video) throws SipCallException;

    public abstract void hangUp() throws SipCallException;

    public abstract void setHold(boolean hold) throws SipCallException;

    public abstract void sendDtmf(String digits) throws SipCallException;

    public abstract void update() throws SipCallException;

    public abstract void transfer(SipUri destination) throws SipCallException;
}
