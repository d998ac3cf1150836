/*
 * Runs a callback with source 1002 and a destination picked through the contacts screen. It
 * follows the status text through each step while the peer answers two incoming calls in turn.
 * Both calls reach the same peer, so incoming() tells them apart only by their order in the peer's
 * event log. End must bring both calls to state 6 on the peer, re-enable Accept, disable End and
 * clear the status.
 */
package net.melvono.fusiontel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.voipswitch.pjsipwrapper.SipEndpoint;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.SipFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: a callback from the second phone (1002) to a contact picked from the address book, who
 * is the second phone too: the server calls the source, then the destination; End hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
    @Rule
    public SipFixture sip = new SipFixture();

    /** The peer's incoming calls' ids, in order. */
    private List<Integer> incoming() {
        List<Integer> ids = new ArrayList<>();
        for (String heard : sip.peerEvents) {
            if (heard.startsWith("onIncomingCall")) {
                // Takes the text between the first '[' and the first ',' as the id, so an event of
                // the form onIncomingCall [3, ...] gives 3.
                ids.add(Integer.parseInt(heard.substring(heard.indexOf('[') + 1, heard.indexOf(','))));
            }
        }
        return ids;
    }

    private static boolean shows(TextView status, int text) {
        // Compares with the resource text, so the check follows the current strings rather than a
        // hard-coded copy.
        return status.getContext().getString(text).equals(status.getText().toString());
    }

    @Test
    public void callbackCallsSourceThenDestinationAndEndHangsUp() throws Exception {
        SipEndpoint peer = sip.peer();
        sip.account("1001", "secret1001");
        Host.addContact("Bob", null, "2:1002");
        Activity screen = Host.start(new Intent(Host.app(), CallbackActivity.class));
        TextView status = (TextView) screen.findViewById(R.id.callback_status_text);
        ((TextView) screen.findViewById(R.id.callback_edit_number_src)).setText("10-02");
        screen.findViewById(R.id.callback_btn_number_dst).performClick();
        // The contacts screen is started by hand from the intent the callback screen asked to
        // start for a result; Host.returnResult then delivers the picked number back.
        Activity contacts = Host.start(shadowOf(screen).peekNextStartedActivityForResult().intent);
        Host.await(() -> Host.listIn(contacts.getWindow().getDecorView()).getCount() == 1);
        Host.listIn(contacts.getWindow().getDecorView()).performItemClick(null, 0, 0);
        Host.returnResult(screen, contacts);
        assertEquals("1002", ((TextView) screen.findViewById(R.id.callback_edit_number_dst)).getText().toString());

        View accept = screen.findViewById(R.id.btn_callback_accept);
        View end = screen.findViewById(R.id.btn_callback_endcall);
        accept.performClick();
        assertEquals(screen.getString(R.string.callback_status_connecting), status.getText().toString());
        assertFalse(accept.isEnabled());
        // The source is called first: the status must read calling source while only one call has
        // reached the peer, and answering it triggers the second call.
        Host.await(() -> incoming().size() == 1 && shows(status, R.string.callback_status_calling_source));
        peer.answerCall(incoming().get(0), 200, false);
        Host.await(() -> incoming().size() == 2 && shows(status, R.string.callback_status_calling_destination));
        peer.answerCall(incoming().get(1), 200, false);
        Host.await(() -> shows(status, R.string.callback_status_connected));

        end.performClick();
        Host.await(() -> sip.peerHeard("onCallState [" + incoming().get(0) + ", 6")
                && sip.peerHeard("onCallState [" + incoming().get(1) + ", 6"));
        assertTrue(accept.isEnabled());
        assertFalse(end.isEnabled());
        assertEquals("", status.getText().toString());
    }
}
