/*
 * Exercises the calling screen with the app registered as 1001 and a second SipEndpoint as 1002.
 * Calls are started through VippieApplication.makeCall or by the peer, and screen() follows
 * whichever activity the app opened. Checks read the texts of two lists, the calls list and the
 * button rows, and drive the menu by button label. Outcomes on the far side are judged from the
 * peer's event strings (sip.peerEvents), matched by prefix and call id, and from the server's
 * record of registrations and DTMF.
 */
package net.melvono.fusiontel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.voipswitch.pjsipwrapper.SipEndpoint;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.sip.CallsStateHolder;
import net.melvono.fusiontel.sip.SipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The calling screen, with the server stand-in and user 1002 on a second phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallingTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private SipEndpoint peer;

    /** The app registered as 1001, with user 1002 on the second phone (peer). */
    private void registered() throws Exception {
        // The peer is created before registering, so 1002 can already be reached when the test
        // places calls.
        peer = sip.peer();
        sip.register();
    }

    private int peerCall(String event) {
        return sip.peerCall(event);
    }

    /** The calling screen the app opened. */
    private static CallingActivity screen() throws Exception {
        Activity screen = Host.follow(null);
        // Fails at once if the app opened some other screen than the calling one.
        assertEquals(CallingActivity.class, screen.getClass());
        return (CallingActivity) screen;
    }

    private CallingActivity call(String number) throws Exception {
        VippieApplication.makeCall(Host.app(), SipUri.parse(number), 1);
        return screen();
    }

    /** Row i of list, as the list shows it. */
    private static View row(Activity screen, int list, int i) {
        ListView view = (ListView) screen.findViewById(list);
        return view.getAdapter().getView(i, null, view);
    }

    /** The texts of the calls list's rows and of the rows with the buttons. */
    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<String>();
        for (int list : new int[] { R.id.calling_calls, R.id.calling_rows }) {
            // Builds each row fresh through the adapter, so the result covers every row in both
            // lists, whether or not it is laid out.
            for (int i = 0; i < ((ListView) screen.findViewById(list)).getAdapter().getCount(); i++) {
                texts.addAll(Host.texts(row(screen, list, i)));
            }
        }
        return texts;
    }

    /** Clicks the calling menu's button labelled label, once the menu shows it. */
    private static void menu(Activity screen, String label) throws InterruptedException {
        ViewGroup menu = (ViewGroup) screen.findViewById(R.id.calling_menu);
        // Menu buttons can appear after a state change, so the click waits until a button with
        // exactly this label exists.
        Host.await(() -> button(menu, label) != null);
        button(menu, label).performClick();
    }

    private static View button(ViewGroup menu, String label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Casts every child to Button, so any other kind of child in the menu would throw
            // here.
            if (((Button) menu.getChildAt(i)).getText().toString().equals(label)) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void outgoingCallRingsConnectsWithTimerAndEndSendsBye() throws Exception {
        registered();
        CallingActivity screen = call("1002");
        Host.await(() -> texts(screen).contains("Ringing"));
        // The id of the peer's incoming call is used to answer it and, later, to match that call's
        // state events.
        int id = peerCall("onIncomingCall");
        peer.answerCall(id, 200, false);
        Host.await(() -> texts(screen).contains("Connected"));
        assertEquals(View.VISIBLE, row(screen, R.id.calling_calls, 0).findViewById(R.id.calls_list_row_timer_table_row).getVisibility());
        menu(screen, "End");
        // The End click must reach the peer as state 6 for this exact call id before the screen
        // shows Call ended and finishes.
        Host.await(() -> sip.peerHeard("onCallState [" + id + ", 6"));
        Host.await(() -> texts(screen).contains("Call ended"));
        Host.await(screen::isFinishing);
    }

    /** The calling screen of the peer's call (video offered) that comes in as the app's only call. */
    private int incoming() throws Exception {
        // The last argument offers video, which is why both the plain and the video accept buttons
        // are expected to be visible.
        int id = peer.makeCall(1, "1001", true);
        // Waits until the app holds exactly this one call, so the following screen() sees the
        // screen opened for it.
        Host.await(() -> CallsStateHolder.getCalls().length == 1);
        return id;
    }

    @Test
    public void incomingCallRingsAndIsRejectedOrAcceptedWithVideo() throws Exception {
        registered();
        int first = incoming();
        CallingActivity screen = screen();
        assertTrue(texts(screen).contains("Incoming call"));
        View ringing = row(screen, R.id.calling_rows, 0);
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.call_incoming_accept).getVisibility());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.call_incoming_accept_video).getVisibility());
        ringing.findViewById(R.id.call_incoming_reject).performClick();
        Host.await(() -> sip.peerHeard("onCallState [" + first + ", 6") && screen.isFinishing());

        int second = incoming();
        CallingActivity answered = screen();
        row(answered, R.id.calling_rows, 0).findViewById(R.id.call_incoming_accept_video).performClick();
        Host.await(() -> sip.peerHeard("onCallState [" + second + ", 5") && texts(answered).contains("Connected"));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.calling_video).getVisibility());
    }

    /** The peer's last event that starts with prefix. */
    private String lastPeerEvent(String prefix) {
        String last = null;
        for (String heard : sip.peerEvents) {
            // Keeps overwriting, so the result is the latest matching event, or null if there is
            // none.
            last = heard.startsWith(prefix) ? heard : last;
        }
        return last;
    }

    private static void press(View key) {
        // A down at 0 ms and an up at 10 ms make one tap on the key.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static View key(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // Text search also returns views whose text merely contains the label, ignoring case, so
        // only a Button whose text equals the label is accepted.
        screen.findViewById(R.id.calling_dialpad).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View key : found) {
            if (key instanceof Button && ((Button) key).getText().toString().equals(label)) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void callingMenuMutesHoldsSendsDtmfAndAddsASecondCallToTransfer() throws Exception {
        registered();
        int first = incoming();
        CallingActivity screen = screen();
        menu(screen, "Accept");
        Host.await(() -> texts(screen).contains("Connected"));
        Call call = CallsStateHolder.getCalls()[0];
        SipAudioManager audio = SipManager.getInstance().getAudioManager();
        boolean speaker = audio.isSpeakerOn();
        menu(screen, "Mute");
        menu(screen, "Speaker");
        assertTrue(audio.isMicMuted(call.getId()));
        assertEquals(!speaker, audio.isSpeakerOn());
        menu(screen, "Hold");
        // after() cuts an event such as onMediaState [4, 3] to "4, 3]", so this waits until the
        // latest media state reported for the first call is 3.
        Host.await(() -> (first + ", 3]").equals(after(lastPeerEvent("onMediaState [" + first))) && texts(screen).contains("On hold"));
        menu(screen, "Resume");
        Host.await(() -> (first + ", 1]").equals(after(lastPeerEvent("onMediaState [" + first))));
        menu(screen, "Keypad");
        press(key(screen, "5"));
        press(key(screen, "#"));
        // The keys must reach the server in the pressed order, 5 then #.
        Host.await(() -> sip.server.getDtmf("1002").equals("5#"));

        menu(screen, "Add call");
        for (char digit : "1002".toCharArray()) {
            press(key(screen, String.valueOf(digit)));
        }
        menu(screen, "Call");
        // Dialing 1002 again gives the peer a new incoming call with a higher id, and the first
        // call must be on hold by then.
        Host.await(() -> peerCall("onIncomingCall") > first && call.isOnHold());
        peer.answerCall(peerCall("onIncomingCall"), 200, false);
        Host.await(() -> CallsStateHolder.getCalls().length == 2 && CallsStateHolder.getCalls()[1].isEstablished());
        menu(screen, "Transfer");
        // The peer calls itself in place of this user: the second call comes in, replacing one.
        Host.await(() -> count("onIncomingCall") == 2 && screen.isFinishing());
    }

    private int count(String event) {
        int n = 0;
        for (String heard : sip.peerEvents) {
            n += heard.startsWith(event) ? 1 : 0;
        }
        return n;
    }

    private static String after(String event) {
        return event == null ? null : event.substring(event.indexOf('[') + 1);
    }

    @Test
    public void failedCallShowsRetryAndCloseAndRetryCallsAgain() throws Exception {
        sip.register();
        CallingActivity unknown = call("1003");
        Host.await(() -> texts(unknown).contains("Call failed"));
        View failed = row(unknown, R.id.calling_rows, 0);
        // The failed row reuses the accept view as Retry, so that view must be visible and is the
        // one clicked below.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.call_incoming_accept).getVisibility());
        failed.findViewById(R.id.call_outgoing_close).performClick();
        Host.await(unknown::isFinishing);

        CallingActivity away = call("1002");
        Host.await(() -> texts(away).contains("Call failed"));
        // At first no peer exists, so the call to 1002 fails; the peer is created before the
        // retry, which is expected to ring.
        peer = sip.peer();
        row(away, R.id.calling_rows, 0).findViewById(R.id.call_incoming_accept).performClick();
        Host.await(() -> sip.peerHeard("onIncomingCall") && texts(away).contains("Ringing") && !texts(away).contains("Call failed"));
    }

    @Test
    public void everyCallLeavesACallLogEntryWithItsDuration() throws Exception {
        registered();
        call("1002");
        Host.await(() -> peerCall("onIncomingCall") >= 0);
        peer.answerCall(peerCall("onIncomingCall"), 200, false);
        Host.await(() -> CallsStateHolder.getCalls().length == 1 && CallsStateHolder.getCalls()[0].isEstablished());
        // Keeps the answered call up a little over one second, so its log entry can show a
        // duration of at least 1.
        Thread.sleep(1100);
        peer.hangup(peerCall("onIncomingCall"));
        int rejected = peer.makeCall(1, "1001", false);
        Host.await(() -> CallsStateHolder.getCalls().length == 1 && CallsStateHolder.getCalls()[0].isIncoming());
        menu(screen(), "Reject");
        Host.await(() -> sip.peerHeard("onCallState [" + rejected + ", 6"));
        Cursor entries = VippieDatabaseHelper.getDatabase().rawQuery("SELECT number, type, duration FROM calllog ORDER BY id", null);
        assertEquals(2, entries.getCount());
        entries.moveToFirst();
        // Entry one is the outgoing answered call: number 1002 with type 0 and a duration of 1 or
        // more; entry two is the rejected incoming call with type 2 and duration 0.
        assertEquals("1002 0", entries.getString(0) + " " + entries.getInt(1));
        assertTrue(entries.getInt(2) >= 1);
        entries.moveToNext();
        assertEquals("1002 2 0", entries.getString(0) + " " + entries.getInt(1) + " " + entries.getInt(2));
        entries.close();
    }
}
