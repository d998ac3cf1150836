/*
 * Exercises SIP text messaging end to end under Robolectric: SipFixture provides the server and,
 * through peer(), an endpoint for user 1002, while the app registers as 1001. Each test types into
 * MessagesActivity, presses send, then waits until the peer has heard the message, the stored
 * record has reached its final status and the list row shows it. The static helpers from
 * MessagesTest supply the repository, the activities and the row text, so both classes read the
 * same store.
 */
package net.melvono.fusiontel.messages;

import static net.melvono.fusiontel.messages.MessagesTest.conversation;
import static net.melvono.fusiontel.messages.MessagesTest.longPress;
import static net.melvono.fusiontel.messages.MessagesTest.rows;
import static net.melvono.fusiontel.messages.MessagesTest.store;
import static net.melvono.fusiontel.messages.MessagesTest.threads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.pjsipwrapper.SipEndpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.chat.ContactEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** SIP text messages through the engine and the server stand-in, with user 1002 as the peer. */
@RunWith(RobolectricTestRunner.class)
public class SipMessagesTest {
    /**
     * JUnit builds a new fixture for each test, so server state and peers do not carry over.
     */
    @Rule
    public SipFixture sip = new SipFixture();

    /**
     * Sets the 1001 credentials before VippieApplication.register, then waits until the server and
     * the app's own state both report the registration.
     */
    private void register() throws Exception {
        sip.account("1001", "secret1001");
        VippieApplication.register();
        Host.await(() -> sip.server.isRegistered("1001") && VippieApplication.getRegistrationState().isRegistered());
    }

    private static void send(MessagesActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messages_input)).setText(text);
        // Asserts the button is enabled once the text is set, so a disabled button fails here
        // rather than at a later wait.
        assertTrue(chat.findViewById(R.id.messages_send).isEnabled());
        chat.findViewById(R.id.messages_send).performClick();
    }

    /**
     * findByAddress with type 0 reads SIP records only; lastElement is the last record of the
     * returned Vector and throws if there is none.
     */
    private static ContactRecord last(String address) {
        return (ContactRecord) store().findByAddress(0, address).lastElement();
    }

    @Test
    public void newMessageToAPickedNumberIsSentThenShownSent() throws Exception {
        sip.peer();
        register();
        // The contact makes 1002 pickable and supplies the conversation's title.
        Host.addContact("Bob Jones", null, "2:1002");
        // Started without an address, the activity shows the recipient panel with its contact
        // picker.
        MessagesActivity chat = (MessagesActivity) Host.start(new Intent(Host.app(), MessagesActivity.class));
        chat.findViewById(R.id.btn_pick_contact).performClick();
        // Follows the picker, clicks its only entry, and returnResult hands the pick back to the
        // conversation, which fills the number field.
        android.app.Activity picker = Host.follow(chat);
        Host.await(() -> Host.listIn(picker.getWindow().getDecorView()).getAdapter().getCount() == 1);
        Host.listIn(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        Host.returnResult(chat, picker);
        assertEquals("1002", ((EditText) chat.findViewById(R.id.edt_recipient_number)).getText().toString());

        send(chat, "Hello Bob");
        // Right after send the record is outgoing (direction 1) with status 0; delivery later
        // moves it to 4.
        assertEquals("[1, 0, Hello Bob]", "[" + last("1002").getDirection() + ", " + last("1002").getStatus() + ", "
                + last("1002").getBody() + "]");
        // Done only when the peer has logged a message from sip:1001, the record has status 4 and
        // the row reads Sent.
        Host.await(() -> sip.peerHeard("onMessageReceived [sip:1001@") && last("1002").hasStatus(4)
                && rows(chat.messageList).toString().startsWith("[Me | Hello Bob | Sent Today"));
        assertTrue(sip.peerEvents.toString().contains(", Hello Bob, "));
        assertEquals("Bob Jones", chat.getTitle());
        // Once the message is sent the recipient panel is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.contact_input_panel).getVisibility());
    }

    @Test
    public void notRegisteredAlertsAndFailsThenResendSends() throws Exception {
        sip.peer();
        // No register() here, so the message goes out unregistered.
        MessagesActivity chat = conversation(0, "1002");
        send(chat, "Hi");
        // Runs the main looper's pending work so the alert is showing before the test reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.regstate_default_error), shadowOf(alert).getMessage().toString());
        // The message stays in the list, marked Not sent.
        Host.await(() -> rows(chat.messageList).toString().startsWith("[Me | Hi | Not sent Today"));

        register();
        // After registering, item 0 of the message's dialog resends it; the record then reaches 4
        // and the row reads Sent.
        longPress(chat.messageList, 0, 0);
        Host.await(() -> sip.peerEvents.toString().contains(", Hi, ") && last("1002").getStatus() == 4
                && rows(chat.messageList).toString().startsWith("[Me | Hi | Sent Today"));
    }

    @Test
    public void messageToAnUnknownUserIsMarkedFailed() throws Exception {
        register();
        // 1003 has no peer on the server, so sending to it must leave the record at status 32 and
        // the row at Not sent.
        MessagesActivity chat = conversation(0, "1003");
        send(chat, "Anyone?");
        Host.await(() -> last("1003").getStatus() == 32 && rows(chat.messageList).toString().startsWith("[Me | Anyone? | Not sent"));
    }

    @Test
    public void incomingMessageIsStoredListedShownAndNotified() throws Exception {
        // Keeps the peer endpoint so the test can send from it.
        SipEndpoint peer = sip.peer();
        register();
        MsgThreadsActivity screen = threads();
        // Both screens are open before the message arrives, so each must update while shown.
        MessagesActivity chat = conversation(0, "1002");
        // Copy-on-write list because the listener may run on another thread while the test reads
        // it.
        List<ContactRecord> heard = new CopyOnWriteArrayList<>();
        // Registered on the XMPP manager, yet it must receive this SIP message too, as the check
        // on heard requires.
        VippieApplication.getXmppManager().addContactEventListener(new ContactEventListener() {
            @Override
            public void onMessageReceived(ContactRecord record) {
                heard.add(record);
            }
        });
        // The peer sends Ping to 1001 as text/plain, with the other arguments empty.
        peer.sendMessage(1, "Ping", "1001", "", "text/plain", "", "");
        Host.await(() -> chat.adapter.getCount() == 1 && screen.threadsList.getThreadCount() == 1);
        assertEquals("[0, Ping]", "[" + last("1002").getDirection() + ", " + last("1002").getBody() + "]");
        assertTrue(rows(chat.messageList).get(0).startsWith("1002 | Ping | Today"));
        // No contact exists for 1002 in this test, so both rows show the bare number as the name.
        assertTrue(rows(screen.threadsList).get(0).startsWith("1002 (1) | Ping"));
        assertEquals("Ping", heard.get(0).getBody());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the app posts under id 3; its title and text must be the sender
        // and the body.
        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("1002: Ping", shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
