/*
 * Carries one SIP call's commands to the bound ISipService and takes the call's state back from
 * the engine. Every command fetches the service anew through service() and turns a RemoteException
 * into SipCallException, so the call object outlives a lost binding but its commands then fail.
 * Commands other than dial() act on getId(). Engine updates come in only through setState and
 * setStatus, and these keep an incoming call marked as incoming.
 */
package net.melvono.fusiontel.sip;

import android.os.RemoteException;

import com.voipswitch.sip.SipCall;
import com.voipswitch.sip.SipCallException;
import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.ISipService;

/**
 * A call acting through SipService's ISipService, with the transactions as CallService serves
 * them (makeCall places a call, acceptCall answers it, and so on). Its state follows
 * the engine's call states (setState), mapped to the call states the screens read.
 */
public class PhoneSipCall extends SipCall {

    /** Engine call state (null, calling, incoming, early, connecting, confirmed, disconnected) to call state. */
    private static final int[] STATES = { 0, 2, 1, 3, 4, 4, 5 };

    /** For the call log: the call came in; its entry is made (a rejected call's at once). */
    boolean incoming;
    boolean logged;

    public PhoneSipCall(SipUri uri, int flags, boolean video) {
        super(uri, flags, video);
    }

    /**
     * The binding is fetched at each call, so a command made after the service went away fails
     * with SipCallException instead of using an old interface.
     */
    private static ISipService service() throws SipCallException {
        ISipService service = SipManager.getInstance().getService();
        if (service == null) {
            throw new SipCallException("SIP service not bound");
        }
        return service;
    }

    /** A number alone goes as it is, for the engine to put at the account's domain. */
    private static String address(SipUri uri) {
        // A URI with a host goes in full, as asString() gives it.
        return uri.getHost() == null ? uri.getUserName() : uri.asString();
    }

    /** Places the call; returns its id, negative when the engine refused it. */
    public int dial() throws SipCallException {
        // The call shows as calling before the engine is asked, so it stays in that state even
        // when service() or makeCall throws.
        changeState(2, 0);
        try {
            return service().makeCall(address(getUri()), isVideo());
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    /** Takes an engine call state; an incoming call still ringing stays incoming. */
    public void setState(int engineState) {
        // Engine states 4 (connecting) and 5 (confirmed) both give 4; a value outside the table,
        // such as -1 or 7, keeps the current state.
        int state = engineState >= 0 && engineState < STATES.length ? STATES[engineState] : getState();
        // Engine state 3 (early) maps to 3, but a call already at 1 (incoming) keeps 1, so early
        // media on a ringing incoming call doesn't move it off incoming.
        if (state == 3 && getState() == 1) {
            state = 1;
        }
        // Once set, this stays true through all later states, so the call is still known to have
        // come in after it connects or ends.
        incoming |= state == 1;
        changeState(state, 0);
    }

    /** The engine's text for the last change, e.g. "486 Busy Here"; an end keeps its SIP code. */
    void setStatus(int engineState, String info) {
        setStatusText(info);
        int code = 0;
        // The whole text must be exactly three digits, alone or followed by a space and more: "486
        // Busy Here" gives 486 and "200" gives 200, while "Ringing" or "4860" give 0.
        if (info != null && info.matches("\\d{3}( .*)?")) {
            code = Integer.parseInt(info.substring(0, 3));
        }
        // setState applies the mapped state with code 0; the same state is then applied again with
        // the parsed code, so the code goes with whatever state setState settled on.
        setState(engineState);
        changeState(getState(), code);
    }

    void offerVideo() {
        setStatusText("video offered");
    }

    @Override
    public void accept(boolean video) throws SipCallException {
        try {
            service().acceptCall(getId(), video);
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
        // Video and accepted are set only after acceptCall returned, so a failed answer leaves the
        // call unaccepted.
        setVideo(video);
        setAccepted(true);
    }

    @Override
    public void hangUp() throws SipCallException {
        try {
            service().hangupCall(getId());
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public void setHold(boolean hold) throws SipCallException {
        try {
            service().setCallHold(getId(), hold);
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public void sendDtmf(String digits) throws SipCallException {
        try {
            // The DTMF mode is read from the settings at each send, so a changed setting applies
            // to the next digits.
            service().sendDtmf(getId(), digits, VippieApplication.getSettings().getDtmfMode());
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    /** Brings the call's video in line with isVideo(). */
    @Override
    public void update() throws SipCallException {
        try {
            // Call setVideo first; this sends whatever isVideo() holds at that moment.
            service().setCallVideo(getId(), isVideo());
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public void transfer(SipUri destination) throws SipCallException {
        try {
            // Goes through address(), so a bare number is transferred the same way it would be
            // dialled.
            service().transferCall(getId(), address(destination));
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }

    public void attendedTransfer(PhoneSipCall other) throws SipCallException {
        try {
            // other must not be null; only its id is used.
            service().transferCalls(getId(), other.getId());
        } catch (RemoteException e) {
            throw new SipCallException(e);
        }
    }
}
