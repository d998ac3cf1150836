/*
 * Tests presence subscriptions between the app, registered as 1001, and a second SIP phone
 * registered as 1002 on the local server. request has the peer subscribe to 1001 and waits for the
 * app's request dialog. The accept and decline tests press its buttons and wait for the matching
 * onPresence event at the peer. subscriptionShown goes the other way: opening a contact's details
 * makes the app subscribe, the peer answers, and the number row shows the outcome.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.voipswitch.pjsipwrapper.SipEndpoint;

import net.melvono.fusiontel.contacts.ContactInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 5: another user's presence subscription asks the user, and the answer goes back over SIP;
 * a SIP contact's details subscribe to its presence.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceRequestTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private Dialog request() throws Exception {
        // The peer registers first. The app registers 1001, and the peer subscribes only after the
        // server reports 1001 registered.
        SipEndpoint peer = sip.peer();
        sip.account("1001", "secret1001");
        Host.launch();
        VippieApplication.register();
        Host.await(() -> sip.server.isRegistered("1001"));
        peer.subscribe("1001", true);
        // The dialog is built on the main looper, so await has to idle it. The isShowing check
        // skips a dialog that exists but is not shown yet.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.requestText)).getText().toString().contains("1002@127.0.0.1"));
        return dialog;
    }

    @Test
    public void acceptedRequestLetsThePeerSeeTheUserOnline() throws Exception {
        Dialog dialog = request();
        dialog.findViewById(R.id.acceptButton).performClick();
        // The peer logs each event as the method name followed by its arguments. Accepting expects
        // a presence event for 1001 whose second argument is 1, while the decline test expects 0
        // with "rejected".
        Host.await(() -> sip.peerHeard("onPresence [sip:1001@127.0.0.1:" + sip.server.getSipPort() + ", 1,"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declinedRequestIsRejectedOverSip() throws Exception {
        request().findViewById(R.id.declineButton).performClick();
        Host.await(() -> sip.peerHeard("onPresence [sip:1001@127.0.0.1:" + sip.server.getSipPort() + ", 0, rejected"));
    }

    /** The subscription line of contact Ben's SIP number 1002, once the peer answered the details screen's subscription. */
    private String subscriptionShown(boolean accept) throws Exception {
        SipEndpoint peer = sip.peer();
        sip.register();
        // The contact has only the SIP number 1002, so its details list a single number row.
        long ben = Host.addContact("Ben", null, "sip:1002");
        Activity info = Host.start(new Intent(Host.app(), ContactInfoActivity.class).putExtra("contact_id", ben));
        Host.await(() -> sip.peerHeard("onPresenceSubscriptionRequest"));
        peer.answerSubscription(peer.getAccounts()[0], "sip:1001@127.0.0.1:" + sip.server.getSipPort(), accept);
        ListView numbers = (ListView) info.findViewById(R.id.contact_info_numbers);
        String enabled = "Presence subscription: enabled";
        // On decline there is nothing to wait for, so the condition holds at once. On accept it
        // waits until the single row shows the enabled line.
        Host.await(() -> !accept || numbers.getChildCount() == 1 && Host.texts(numbers.getChildAt(0)).contains(enabled));
        // A short real pause and one more looper pass let any late presence update reach the row
        // before it is read.
        Thread.sleep(300);
        Host.await(() -> true);
        // Index 2 is the row's third visible text, which both tests expect to be the subscription
        // line.
        return Host.texts(numbers.getChildAt(0)).get(2);
    }

    @Test
    public void contactDetailsSubscribeToTheSipNumbersPresenceAndShowItOnceAccepted() throws Exception {
        assertEquals("Presence subscription: enabled", subscriptionShown(true));
    }

    @Test
    public void declinedSubscriptionStaysDisabled() throws Exception {
        assertEquals("Presence subscription: disabled", subscriptionShown(false));
    }
}
