/*
 * Runs XMPP chat through the app's own path against a live XMPP server, using the XmppAppCase base
 * for befriend, login, account, hub, events and until. Received and sent messages must land in the
 * message repository as type 1 records for BOB, with direction 0 for received and 1 for sent, and
 * then render in both the Messages conversation and the social hub's chat. An account added while
 * kept offline must turn a send into a record with status 32.
 */
package net.melvono.fusiontel.messages;

import static net.melvono.fusiontel.messages.MessagesTest.conversation;
import static net.melvono.fusiontel.messages.MessagesTest.store;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import com.voipswitch.messaging.ContactRecord;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.core.XmppAppCase;
import net.melvono.fusiontel.settings.social.SocialHubMessagesActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

/** An XMPP conversation of the app's account alice with bob, against the test prosody. */
public class XmppMessagesTest extends XmppAppCase {

    @Test
    public void messagesAreStoredAsReceivedAndAsSentAndShownSo() throws Exception {
        // befriend makes the two users mutual contacts and returns the other user's connection,
        // which sends the first message.
        XMPPConnection bob = befriend();
        XmppAccount account = login(account("alice", "alice-secret"));
        Message hi = new Message(ALICE, Message.Type.chat);
        hi.setBody("Hi Alice");
        bob.sendPacket(hi);
        // until polls the store until the incoming message is recorded.
        until(() -> store().findByAddress(1, BOB).size() == 1);
        // Sends through the app's sender with the logged-in account's id; the record counts as
        // done once it has status 4.
        new XmppMessageSender().sendXmpp(BOB, "Hello Bob", account.getId());
        until(() -> store().findByAddress(1, BOB).size() == 2
                && ((ContactRecord) store().findByAddress(1, BOB).get(1)).hasStatus(4));
        Vector messages = store().findByAddress(1, BOB);
        // Store order is kept: the received message first with direction 0, the sent one second
        // with direction 1.
        assertEquals(0, ((ContactRecord) messages.get(0)).getDirection());
        assertEquals(1, ((ContactRecord) messages.get(1)).getDirection());

        MessagesActivity chat = conversation(1, BOB);
        Host.await(() -> chat.adapter.getCount() == 2);
        assertEquals("Hi Alice", MessagesTest.rows(chat.messageList).get(0).split(" \\| ")[0]);
        // substring(0, 21) is exactly "Me | Hello Bob | Sent", leaving out the time that follows.
        assertEquals("Me | Hello Bob | Sent", MessagesTest.rows(chat.messageList).get(1).substring(0, 21));
        // The compose area is hidden in this XMPP conversation.
        assertEquals(View.GONE, chat.findViewById(R.id.messages_compose).getVisibility());

        // Once Messages has shown them, the hub's chat still tells Bob's message from the user's.
        Thread.sleep(300);
        // The hub's chat is opened for the same contact after the conversation has shown the
        // messages.
        ListView hub = ((SocialHubMessagesActivity) Host.start(new Intent(Host.app(), SocialHubMessagesActivity.class)
                .putExtra("EXTRA_CONTACT", hubContact(BOB)))).getListView();
        // The hub lists three rows here; the checks read rows 1 and 2, which must be the contact's
        // message and the user's.
        Host.await(() -> hub.getAdapter().getCount() == 3);
        assertEquals("Bob", Host.texts(hub.getAdapter().getView(1, null, hub)).get(0));
        assertEquals("Me", Host.texts(hub.getAdapter().getView(2, null, hub)).get(0));
    }

    /** A message sent through an account kept offline, so never connected, is marked failed. */
    @Test
    public void messageThroughAnAccountNotConnectedIsMarkedFailed() throws Exception {
        XmppAccount account = account("alice", "alice-secret");
        // With presence 7 the account is added without connecting; the added event is the signal
        // that the hub holds it.
        account.setPresence(7);
        hub.addAccount(account);
        until(() -> events.has("added"));
        // Sending through that account must still store one record, ending with status 32.
        new XmppMessageSender().sendXmpp(BOB, "Hello Bob", account.getId());
        until(() -> store().findByAddress(1, BOB).size() == 1
                && ((ContactRecord) store().findByAddress(1, BOB).get(0)).hasStatus(32));
    }
}
