package net.melvono.fusiontel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.voipswitch.pjsipwrapper.SipEndpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: another user's presence subscription asks the user, and the answer goes back over SIP. */
@RunWith(RobolectricTestRunner.class)
public class PresenceRequestTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private Dialog request() throws Exception {
        SipEndpoint peer = sip.peer();
        sip.account("1001", "secret1001");
        Host.launch();
        VippieApplication.register();
        Host.await(() -> sip.server.isRegistered("1001"));
        peer.subscribe("1001", true);
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.requestText)).getText().toString().contains("1002@127.0.0.1"));
        return dialog;
    }

    @Test
    public void acceptedRequestLetsThePeerSeeTheUserOnline() throws Exception {
        Dialog dialog = request();
        dialog.findViewById(R.id.acceptButton).performClick();
        Host.await(() -> sip.peerHeard("onPresence [sip:1001@127.0.0.1:" + sip.server.getSipPort() + ", 1,"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declinedRequestIsRejectedOverSip() throws Exception {
        request().findViewById(R.id.declineButton).performClick();
        Host.await(() -> sip.peerHeard("onPresence [sip:1001@127.0.0.1:" + sip.server.getSipPort() + ", 0, rejected"));
    }
}
