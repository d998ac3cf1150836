/*
 * Drives the app's XMPP connection layer against a local XMPP server on port 5222: each test
 * builds an account, joins AccountHandler to a ConnectionHandler and an XmppEventDispatcher that
 * reports to the Events recorder, and plain Smack clients act as the other users or as the
 * account's own second resource. Events keeps every dispatcher callback by short name, and tests
 * take them in arrival order with await or poll state with until, both bounded to 10 seconds.
 * Rosters are cleared before each test and every handler and client is disconnected after, so
 * tests can share the server's accounts.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppAvatarInfo;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppListenerAdapter;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.XmppUri;
import net.melvono.fusiontel.service.xmpp.connection.pep.AsmackXmppConnection;
import net.melvono.fusiontel.service.xmpp.connection.pep.AvatarMetadataExtension;
import net.melvono.fusiontel.service.xmpp.connection.pep.OutgoingSender;
import net.melvono.fusiontel.service.xmpp.connection.pep.AvatarPep;
import net.melvono.fusiontel.service.xmpp.connection.pep.PepEventProvider;
import net.melvono.fusiontel.service.xmpp.connection.pep.PepManager;
import net.melvono.fusiontel.service.xmpp.connection.pep.VCardUpdateExtension;
import net.melvono.fusiontel.service.xmpp.core.AccountHandler;
import net.melvono.fusiontel.service.xmpp.core.DispatcherHolder;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.RobolectricTestRunner;

/**
 * The XMPP connection layer against the test prosody on 127.0.0.1:5222 (.ci/prosody): an account
 * runs through AccountHandler, ConnectionHandler and AsmackXmppConnection as the app joins them,
 * and plain Smack clients play the other users.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionTest {
    static final String HOST = "127.0.0.1", DOMAIN = "localhost";
    static final String ALICE = "alice@localhost", BOB = "bob@localhost", CAROL = "carol@localhost";

    /**
     * JUnit makes a new instance per test, so each test starts with an empty recorder.
     */
    final Events events = new Events();
    final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
    /**
     * Set by start; tests read its backoff, session and connection state directly.
     */
    ConnectionHandler connector;
    AccountHandler handler;

    @Before
    public void clearRosters() throws Exception {
        // Removes every roster entry of alice and bob so contacts from an earlier test do not leak
        // into the next.
        for (String user : new String[] { "alice", "bob" }) {
            XMPPConnection client = client(user);
            for (RosterEntry entry : client.getRoster().getEntries()) {
                client.getRoster().removeEntry(entry);
            }
            client.disconnect();
        }
        // The cleanup clients are already disconnected; clearing keeps the @After method from
        // touching them again.
        clients.clear();
    }

    @After
    public void disconnect() {
        // handler stays null when a test never called start.
        if (handler != null) {
            handler.disconnect();
        }
        for (XMPPConnection client : clients) {
            client.disconnect();
        }
    }

    @Test
    public void logsInACustomAccount() throws Exception {
        login();
        // Waits for the reset event before checking that the handler reports itself registered.
        events.await("reset");
        assertTrue(handler.isRegistered());
        assertFalse("the open thread ends once logged in", connector.isConnected());
        try {
            // A second register on a registered account must throw with error code 6.
            handler.register();
            fail();
        } catch (XmppException e) {
            assertEquals(6, e.getError().getCode());
        }
    }

    @Test
    public void wrongPasswordIsNotRetriedAndADownServerIs() throws Exception {
        // A wrong password must come back as error 4 and leave the backoff at 0 attempts, so no
        // retry is scheduled.
        start(account("alice", "wrong", 5222));
        assertEquals(4, ((XmppError) events.await("error")[1]).getCode());
        assertFalse(connector.isConnected());
        assertEquals(0, connector.backoff.getAttempts());
        handler.disconnect();

        // Binding port 0 picks a free port; closing the socket leaves a port nothing listens on,
        // so connecting there fails.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        start(account("alice", "alice-secret", socket.getLocalPort()));
        // A failed connection counts one backoff attempt without an error event, and isConnected
        // stays true while the next attempt is pending.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return connector.backoff.getAttempts() == 1;
            }
        });
        assertTrue("the next attempt is scheduled", connector.isConnected());
        assertFalse(events.names().contains("error"));
    }

    @Test
    public void disconnectEndsTheSession() throws Exception {
        // The other user's roster sees the account's availability, so it shows when the session
        // starts and when it ends.
        final Roster bob = befriend().getRoster();
        login();
        until(available(bob, ALICE, true));
        handler.disconnect();
        events.await("disconnected");
        assertFalse(handler.isRegistered());
        until(available(bob, ALICE, false));
    }

    @Test
    public void ownPresenceAndStatusReachAnotherClient() throws Exception {
        final Roster bob = befriend().getRoster();
        login();
        // Waits for the first presence to go out, so the later one is what the other client ends
        // up seeing.
        events.await("presenceSent");
        // Presence 5 must reach the other client as Smack's dnd mode, with the status text
        // unchanged.
        handler.setPresence(5, "In a meeting");
        until(new Callable<Boolean>() {
            public Boolean call() {
                Presence presence = bob.getPresence(ALICE);
                return presence.getMode() == Presence.Mode.dnd && "In a meeting".equals(presence.getStatus());
            }
        });
    }

    @Test
    public void rosterIsFetchedAndItsPushesReachTheListeners() throws Exception {
        XMPPConnection bob = befriend();
        login();
        // The first roster event carries the fetched roster, holding only BOB because befriend
        // added him and setup cleared the rest.
        XmppRoster roster = (XmppRoster) events.await("roster")[1];
        assertEquals(1, roster.getCount());
        assertEquals(BOB, roster.getContact(0).getJid());

        // A second client of the same account changes the roster, so the server pushes the change
        // to the handler's session.
        Roster other = client("alice").getRoster();
        other.createEntry(CAROL, "Carol", null);
        // Smack may also report the fetched entries as added once.
        XmppContact added;
        // Skips added events until the one for CAROL; each await removes the event it returns.
        do {
            added = (XmppContact) events.await("added")[1];
        } while (!CAROL.equals(added.getJid().getBareJid()));
        other.removeEntry(other.getEntry(CAROL));
        assertEquals(CAROL, events.await("removed")[1]);

        Presence away = new Presence(Presence.Type.available, "Out", 0, Presence.Mode.away);
        // The away presence must arrive as XmppPresence 3; earlier presence events are skipped.
        bob.sendPacket(away);
        XmppPresence presence;
        do {
            presence = (XmppPresence) events.await("presence")[1];
        } while (presence.getPresence() != 3);
        assertEquals(BOB, presence.getBareJid());
        assertEquals("Out", presence.getStatus());
    }

    @Test
    public void addsAndDeletesARosterContact() throws Exception {
        login();
        events.await("roster");
        // The JID is given with a capital C, and the added event must report it in lower case as
        // CAROL.
        XmppContact carol = new XmppContact(XmppUri.parse("Carol@localhost"), "Carol");
        handler.addContact(carol);
        assertEquals(CAROL, ((XmppContact) events.await("added")[1]).getJid().getBareJid());
        handler.deleteContact(carol);
        assertEquals(CAROL, events.await("removed")[1]);
        try {
            // Deleting a contact no longer on the roster, straight through the session, must throw
            // error code 11.
            connector.session.deleteContact(carol);
            fail();
        } catch (XmppException e) {
            assertEquals(11, e.getError().getCode());
        }
    }

    @Test
    public void sendsAndReceivesChatMessages() throws Exception {
        XMPPConnection bob = client("bob");
        // The collector is created before login so the message cannot arrive before the other
        // client listens.
        PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        login();
        events.await("presenceSent");
        handler.sendMessage(new XmppMessage(BOB, "Hello Bob"));
        Message message = (Message) inbox.nextResult(10000);
        assertEquals("Hello Bob", message.getBody());
        // Compares the bare address because the full sender JID carries a resource.
        assertEquals(ALICE, StringUtils.parseBareAddress(message.getFrom()));
        // The sent message is reported to the listeners as well.
        events.await("sent");

        Message reply = new Message(ALICE, Message.Type.chat);
        reply.setBody("Hi Alice");
        bob.sendPacket(reply);
        XmppMessage received = (XmppMessage) events.await("received")[1];
        assertEquals(BOB, received.getBareJid());
        assertEquals("Hi Alice", received.getBody());
    }

    @Test
    public void subscriptionRequestIsAnsweredBySubscribingBack() throws Exception {
        login();
        events.await("roster");
        XMPPConnection bob = client("bob");
        PacketCollector answers = bob.createPacketCollector(new PacketTypeFilter(Presence.class));
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo(ALICE);
        bob.sendPacket(request);

        // The request reaches the listeners as the requester's bare JID; the handler's subscribe
        // then answers it.
        String from = (String) events.await("subscription")[1];
        assertEquals(BOB, from);
        // What the app's event forwarder does with the request.
        handler.subscribe(from);
        // Reads the other client's presence packets until the account has sent both subscribed and
        // subscribe; packets from anyone else are ignored, and each read waits up to 10 s.
        Set<Presence.Type> types = new HashSet<Presence.Type>();
        while (!types.contains(Presence.Type.subscribe) || !types.contains(Presence.Type.subscribed)) {
            Presence answer = (Presence) answers.nextResult(10000);
            if (ALICE.equals(StringUtils.parseBareAddress(answer.getFrom()))) {
                types.add(answer.getType());
            }
        }
    }

    @Test
    public void contactsVCardIsFetchedWhenItsAvatarHashIsAnnounced() throws Exception {
        XMPPConnection bob = befriend();
        // A short byte array saved as the avatar; only its bytes and hash are compared later.
        byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        org.jivesoftware.smackx.packet.VCard card = new org.jivesoftware.smackx.packet.VCard();
        card.setAvatar(photo);
        card.save(bob);
        login();
        events.await("roster");

        Presence presence = new Presence(Presence.Type.available);
        presence.addExtension(new VCardUpdateExtension(card.getAvatarHash()));
        // Both clients announce the same hash, the account's own first, yet the first avatar event
        // must name BOB.
        client("alice").sendPacket(presence);
        bob.sendPacket(presence);
        // The own account's announcement from its other client is not a contact's.
        XmppAvatarInfo avatar = (XmppAvatarInfo) events.await("avatar")[1];
        assertEquals(BOB, avatar.getJid());
        assertEquals(card.getAvatarHash(), avatar.getHash());
        // What the app's event forwarder does when the hash differs from the stored one.
        handler.requestVCard(avatar.getJid());
        // The vcard event carries the JID and the parsed card, whose data and hash must equal what
        // was saved.
        Object[] fetched = events.await("vcard");
        assertEquals(BOB, fetched[1]);
        assertArrayEquals(photo, ((VCard) fetched[2]).getAvatarData());
        assertEquals(card.getAvatarHash(), ((VCard) fetched[2]).getAvatarHash());
    }

    @Test
    public void keepAliveLogsInAgainAndClosesTheOldConnection() throws Exception {
        final Roster bob = befriend().getRoster();
        login();
        until(available(bob, ALICE, true));
        // Remembers the full JID of the current session, which must go unavailable after close
        // while a new login follows.
        final String old = bob.getPresence(ALICE).getFrom();
        handler.close();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !bob.getPresenceResource(old).isAvailable();
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return handler.isRegistered();
            }
        });
    }

    @Test
    public void pepAvatarEventReachesTheSenderWithItsItemIdUntilDetached() throws Exception {
        final String event = "http://jabber.org/protocol/pubsub#event";
        ProviderManager providers = ProviderManager.getInstance();
        // Keeps the provider registered for the event namespace so the finally block can put it
        // back.
        Object given = providers.getExtensionProvider("event", event);
        providers.addExtensionProvider("event", event, new PepEventProvider());
        // The app has no parser for the avatar payloads; this one stands in for the metadata's.
        providers.addExtensionProvider("metadata", "urn:xmpp:avatar:metadata", new PacketExtensionProvider() {
            public PacketExtension parseExtension(XmlPullParser parser) {
                return new AvatarMetadataExtension();
            }
        });
        try {
            XMPPConnection alice = client("alice"), bob = client("bob");
            // The connection object is only what OutgoingSender reports through; the test checks
            // it is passed on unchanged.
            final XmppConnection source = new AsmackXmppConnection();
            PepManager pepManager = new PepManager(alice);
            // AvatarPep listens through PepManager on one client and forwards metadata item ids to
            // the listener as avatar hashes.
            AvatarPep avatarPep = new AvatarPep(pepManager, new OutgoingSender(source, new ConnectionListenerAdapter() {
                public void onContactChanged(XmppConnection connection, XmppAvatarInfo info) {
                    events.add("pep", connection, info);
                }
            }));
            Message message = new Message(alice.getUser());
            // The extension writes the raw pubsub event XML, so the message carries one avatar
            // metadata item with id a1b2c3.
            message.addExtension(new DefaultPacketExtension("event", event) {
                public String toXML() {
                    return "<event xmlns='" + event + "'><items node='urn:xmpp:avatar:metadata'><item id='a1b2c3'>"
                            + "<metadata xmlns='urn:xmpp:avatar:metadata'/></item></items></event>";
                }
            });
            bob.sendPacket(message);
            Object[] changed = events.await("pep");
            assertTrue(source == changed[1]);
            // The sender's full JID becomes the avatar's JID and the item id its hash.
            assertEquals(bob.getUser(), ((XmppAvatarInfo) changed[2]).getJid());
            assertEquals("a1b2c3", ((XmppAvatarInfo) changed[2]).getHash());

            // After both detach, the same event message must no longer reach the listener.
            avatarPep.detach();
            pepManager.detach();
            alice.addPacketListener(new PacketListener() {
                public void processPacket(Packet packet) {
                    events.add("chat");
                }
            }, new MessageTypeFilter(Message.Type.chat));
            bob.sendPacket(message);
            // A plain chat message sent after the event serves as a marker that the event has been
            // handled.
            bob.sendPacket(new Message(alice.getUser(), Message.Type.chat));
            // Listeners run in order of arrival, so the event's would have run before this one.
            events.await("chat");
            assertFalse(events.names().contains("pep"));
        } finally {
            // Restores the earlier event provider and removes the metadata one, even when an
            // assertion fails.
            providers.addExtensionProvider("event", event, given);
            providers.removeExtensionProvider("metadata", "urn:xmpp:avatar:metadata");
        }
    }

    /**
     * Builds a CUSTOM account aimed at HOST on the given port, with DOMAIN as its service name.
     */
    static XmppAccount account(String login, String password, int port) {
        XmppAccount account = XmppAccount.createDefault(AccountType.CUSTOM);
        account.setHost(HOST);
        account.setPort(port);
        account.setServiceName(DOMAIN);
        account.setLogin(login);
        account.setPassword(password);
        return account;
    }

    /** Starts the account as the app's handler factory joins it, reporting to events. */
    void start(XmppAccount account) throws Exception {
        // The handler reads the dispatcher through the holder, so every account event reaches
        // Events.
        DispatcherHolder holder = new DispatcherHolder();
        XmppEventDispatcher dispatcher = new XmppEventDispatcher();
        dispatcher.addListener(events);
        holder.setDispatcher(dispatcher);
        connector = new ConnectionHandler();
        handler = new AccountHandler(account, connector, holder);
        // register starts the connection; results come back as events rather than as return
        // values.
        handler.register();
    }

    void login() throws Exception {
        start(account("alice", "alice-secret", 5222));
        // Waits only for connected; events that come later stay queued for the test.
        events.await("connected");
    }

    XMPPConnection client(String user) throws Exception {
        // Each client logs in with the resource other and the password user plus -secret.
        XMPPConnection client = new XMPPConnection(new ConnectionConfiguration(HOST, 5222, DOMAIN));
        client.connect();
        client.login(user, user + "-secret", "other");
        clients.add(client);
        return client;
    }

    /** Alice and Bob see each other's presence; returns Bob's client. */
    XMPPConnection befriend() throws Exception {
        // Both sides add each other, and until waits for both entries to reach subscription type
        // both.
        final XMPPConnection alice = client("alice");
        final XMPPConnection bob = client("bob");
        alice.getRoster().createEntry(BOB, "Bob", null);
        bob.getRoster().createEntry(ALICE, "Alice", null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                RosterEntry a = alice.getRoster().getEntry(BOB), b = bob.getRoster().getEntry(ALICE);
                return a != null && b != null && a.getType() == RosterPacket.ItemType.both && b.getType() == RosterPacket.ItemType.both;
            }
        });
        // The first client is closed so only the app's session speaks for that account afterwards.
        alice.disconnect();
        return bob;
    }

    static Callable<Boolean> available(final Roster roster, final String jid, final boolean available) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Smack's getPresence gives the presence it holds for the bare JID, so
                // availability flips when the session starts or ends.
                return roster.getPresence(jid).isAvailable() == available;
            }
        };
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s and fails with timed out after that; an exception from
        // the condition ends the loop at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The dispatcher's events, in order of arrival, by short name with their arguments. */
    static class Events extends XmppListenerAdapter {
        private final List<Object[]> list = new ArrayList<Object[]>();

        synchronized void add(Object... event) {
            // notifyAll wakes every waiting await, each of which rescans the whole list for its
            // name.
            list.add(event);
            notifyAll();
        }

        /** Takes the first event of that name, waiting up to 10 s for it. */
        synchronized Object[] await(String name) throws InterruptedException {
            // Scans oldest first and removes the match, so repeated awaits for one name take
            // successive events while other events stay queued.
            for (long end = System.currentTimeMillis() + 10000;;) {
                for (Iterator<Object[]> i = list.iterator(); i.hasNext();) {
                    Object[] event = i.next();
                    if (event[0].equals(name)) {
                        i.remove();
                        return event;
                    }
                }
                // wait may return early on any add, so the loop rescans and recomputes the time
                // left; wait(0) never happens because left <= 0 throws first.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no " + name + " event among " + names());
                }
                wait(left);
            }
        }

        /**
         * Names of the events not yet taken, used in failure messages and in checks that an event
         * never came.
         */
        synchronized List<Object> names() {
            List<Object> names = new ArrayList<Object>();
            for (Object[] event : list) {
                names.add(event[0]);
            }
            return names;
        }

        /**
         * Each callback stores its short name with the arguments tests read at index 1 and 2; the
         * account argument is dropped.
         */
        public void onAccountConnected(XmppAccount account) { add("connected"); }
        public void onAccountDisconnected(XmppAccount account) { add("disconnected"); }
        public void onAccountReset(XmppAccount account) { add("reset"); }
        public void onErrorReceived(XmppAccount account, XmppError error) { add("error", error); }
        public void onPresenceSent(XmppAccount account, int presence, String status) { add("presenceSent", presence, status); }
        public void onRosterChanged(XmppAccount account, XmppRoster roster) { add("roster", roster); }
        public void onContactAdded(XmppAccount account, XmppContact contact) { add("added", contact); }
        public void onContactRemoved(XmppAccount account, String jid) { add("removed", jid); }
        public void onPresenceChanged(XmppAccount account, XmppPresence presence) { add("presence", presence); }
        public void onMessageSent(XmppAccount account, XmppMessage message) { add("sent", message); }
        public void onMessageReceived(XmppAccount account, XmppMessage message) { add("received", message); }
        public void onSubscriptionRequest(XmppAccount account, String jid) { add("subscription", jid); }
        public void onAvatarInfoReceived(XmppAccount account, XmppAvatarInfo info) { add("avatar", info); }
        public void onVCardReceived(XmppAccount account, String jid, VCard vCard) { add("vcard", jid, vCard); }
    }
}
