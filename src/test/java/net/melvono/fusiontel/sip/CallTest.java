/*
 * Places and takes calls as user 1001 against the SipFixture's server, with a SipEndpoint peer as
 * the other party. The app side is driven through SipCallsManager and its Call objects. The peer
 * is driven directly, and its callbacks are read back by event name through sip.peerCall and
 * sip.peerHeard.
 */
package net.melvono.fusiontel.sip;

import static org.junit.Assert.assertEquals;

import com.voipswitch.pjsipwrapper.SipEndpoint;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.SipFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls through the calls manager, SipService's binder and the engine, with a second user. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private SipEndpoint peer;

    private SipCallsManager registered() throws Exception {
        peer = sip.peer();
        // peer is set here, so each test must call registered() before it uses peer.
        sip.register();
        return SipManager.getInstance().getCallsManager();
    }

    private int peerCall(String event) {
        return sip.peerCall(event);
    }

    @Test
    public void outgoingCallIsAnsweredHeldAndEndedByThePeer() throws Exception {
        SipCallsManager calls = registered();
        Call call = calls.makeCall(SipUri.parse("1002"), false);
        // peerCall gives the peer's call id from its onIncomingCall event, and a negative value
        // until that event has happened.
        Host.await(() -> peerCall("onIncomingCall") >= 0);
        peer.answerCall(peerCall("onIncomingCall"), 200, false);
        Host.await(() -> call.getState() == 4);
        ((PhoneSipCall) call).setHold(true);
        // Hold must show both on the app's call and in the peer's media-state callback for the
        // same call id.
        Host.await(() -> call.isOnHold() && sip.peerHeard("onMediaState [" + peerCall("onIncomingCall") + ", 3]"));
        peer.hangup(peerCall("onIncomingCall"));
        Host.await(() -> call.getState() == 5);
        // An ended call is no longer in the manager's list.
        assertEquals(0, calls.getCalls().length);
    }

    @Test
    public void incomingCallIsScheduledAnsweredAndHungUp() throws Exception {
        SipCallsManager calls = registered();
        int peerId = peer.makeCall(1, "1001", false);
        // The incoming call appears in the manager's list before anyone answers it.
        Host.await(() -> calls.getCalls().length == 1);
        Call call = calls.getCalls()[0];
        assertEquals(1, call.getState());
        calls.answer(call, false);
        // The wait covers both sides: the app's call state and the peer's callback for its own
        // call id.
        Host.await(() -> call.getState() == 4 && sip.peerHeard("onCallState [" + peerId + ", 5"));
        calls.hangup(call);
        Host.await(() -> sip.peerHeard("onCallState [" + peerId + ", 6"));
    }
}
