/*
 * Integration tests of the XMPP manager against the local server. Each test sets up state through
 * the hub, the account store or a Smack peer, then waits until the result shows up in three
 * places: the database, the recorded events, and what Bob's client sees of ALICE. befriend comes
 * before login, so by the time the app connects, Bob is already in Alice's roster with mutual
 * subscription. The helpers say and conversation send a chat message from a peer and render one
 * contact's stored conversation as strings.
 */
package net.melvono.fusiontel.service.xmpp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.messages.XmppMessageSender;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.MessageThread;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.chat.store.ConversationDao;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.connection.pep.VCardUpdateExtension;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;

/**
 * The XMPP manager as the app starts it and the hub drives it: accounts, presence, roster,
 * messages and avatars, against the test prosody.
 */
public class XmppManagerTest extends XmppAppCase {

	@Test
	public void appStartLogsInStoredAccounts() throws Exception {
		// Both accounts are written straight to the store, bypassing the hub, so only the restart
		// can create their handlers.
		long stored = AccountDao.insertAccount(db(), account("alice", "alice-secret"));
		XmppAccount offline = account("bob", "bob-secret");
		// The test expects an account stored with presence 7 to get no handler when the app
		// restarts.
		offline.setPresence(7);
		long off = AccountDao.insertAccount(db(), offline);
		Host.restart();
		until(() -> manager().getConnectionStateById(stored) == ConnectionState.CONNECTED);
		assertTrue(manager().hasAccount(stored));
		assertFalse(manager().hasAccount(off));
		assertEquals(ConnectionState.DISCONNECTED, manager().getConnectionStateById(off));
	}

	@Test
	public void addedAccountIsStoredAndLoggedInAndADuplicateRefused() throws Exception {
		XmppAccount account = login(account("alice", "alice-secret"));
		assertEquals(ALICE, AccountDao.getAccountById(db(), account.getId()).getJid());
		// Same login with a different password: the manager should treat it as a duplicate, so the
		// loaded list holds one account and "added" fired once.
		hub.addAccount(account("alice", "other"));
		hub.loadAccounts();
		until(() -> events.has("loaded"));
		assertEquals(1, ((List) events.last("loaded")[1]).size());
		assertEquals(1, events.count("added"));
	}

	@Test
	public void editedHostIsStoredAndTheAccountReconnectsToIt() throws Exception {
		XmppAccount account = account("alice", "alice-secret");
		// An unreachable host keeps the account in CONNECTING, which is the state the edit has to
		// recover from.
		account.setHost("nowhere.provider.example");
		hub.addAccount(account);
		until(() -> events.has("added") && manager().getConnectionState(account) == ConnectionState.CONNECTING);
		// As the accounts screen edits it: the listed account, changed.
		XmppAccount edited = AccountDao.getAccountById(db(), account.getId());
		edited.setHost(DOMAIN);
		hub.editAccount(edited);
		until(() -> events.has("edited"));
		assertEquals(DOMAIN, AccountDao.getAccountById(db(), account.getId()).getHost());
		until(() -> manager().getConnectionStateById(account.getId()) == ConnectionState.CONNECTED);
		// The reconnect replaced the old handler instead of adding another.
		assertEquals(1, manager().getHandlers().size());
		// The port and service name are not part of the account's identity, nor of its state's key.
		edited.setPort(5223);
		edited.setServiceName(DOMAIN);
		assertEquals(ConnectionState.CONNECTED, manager().getConnectionState(edited));
	}

	@Test
	public void removedAccountLosesItsRowHistoryAndConnection() throws Exception {
		XMPPConnection bob = befriend();
		XmppAccount account = login(account("alice", "alice-secret"));
		say(bob, "Hi Alice");
		until(() -> DatabaseUtils.queryNumEntries(db(), "xmpp_messages") == 1);
		// The handler is taken before removal so that the test can check it refuses to send once
		// the account is gone.
		AccountHandler held = manager().findHandler(account.getId());
		hub.removeAccount(account);
		until(() -> events.has("removed"));
		// A handler held past the removal (as a call's presence is) fails to send, not silently.
		assertThrows(XmppException.class, () -> held.sendMessage(new XmppMessage(BOB, "Late")));
		assertNull(AccountDao.getAccountById(db(), account.getId()));
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "xmpp_messages"));
		assertEquals(0, hubList().size());
		assertFalse(manager().hasAccount(account.getId()));
		// befriend closed Alice's own client, so Bob seeing ALICE unavailable means the app's
		// connection has ended.
		until(() -> !bob.getRoster().getPresence(ALICE).isAvailable());
	}

	@Test
	public void ownPresenceReachesContactsAndOfflineDisconnects() throws Exception {
		Roster bob = befriend().getRoster();
		XmppAccount account = login(account("alice", "alice-secret"));
		// The test expects presence 5 with a text to appear to Bob as dnd with that status, and
		// the text to be saved on the account row.
		hub.setPresence(account, new XmppPresence(ALICE, 5, "In a meeting"));
		until(() -> bob.getPresence(ALICE).getMode() == Presence.Mode.dnd
				&& "In a meeting".equals(bob.getPresence(ALICE).getStatus()));
		until(() -> "In a meeting".equals(AccountDao.getAccountById(db(), account.getId()).getPresenceText()));

		// The test expects presence 7 to make ALICE unavailable to Bob, to be stored on the
		// account, and to drop the handler.
		hub.setPresence(account, new XmppPresence(ALICE, 7, ""));
		until(() -> !bob.getPresence(ALICE).isAvailable()
				&& AccountDao.getAccountById(db(), account.getId()).getPresence() == 7);
		assertFalse(manager().hasAccount(account.getId()));
		assertEquals(ConnectionState.DISCONNECTED, manager().getConnectionState(account));
	}

	@Test
	public void rosterIsSavedForTheListenersAndFollowsChanges() throws Exception {
		XMPPConnection bob = befriend();
		login(account("alice", "alice-secret"));
		// Index 2 is the roster argument; index 1 is the account.
		XmppRoster roster = (XmppRoster) events.last("roster")[2];
		assertEquals(BOB, roster.getContact(0).getJid());
		// The hub list starts with a label row for the PREDEFINED group, followed by a row for
		// each contact.
		until(() -> hubList().equals(Arrays.asList("LABEL PREDEFINED 2 null", "REGULAR " + BOB + " 2 null")));

		bob.sendPacket(new Presence(Presence.Type.available, "Out", 0, Presence.Mode.away));
		until(() -> hubList().get(1).equals("REGULAR " + BOB + " 3 Out"));
		// Another alice client adds Carol on the server, and the app is expected to pick up the
		// roster push and add a third row.
		peer("alice").getRoster().createEntry("carol@" + DOMAIN, "Carol", null);
		until(() -> hubList().size() == 3 && hubList().get(2).startsWith("REGULAR carol@" + DOMAIN));
		// A search for "carol" returns the label row together with the matching contact.
		List<String> found = rows(ChatDatabase.searchConversations(db(), "carol"));
		assertEquals(2, found.size());
		assertTrue(found.get(0).startsWith("LABEL") && found.get(1).startsWith("REGULAR carol@"));
	}

	@Test
	public void messagesAreStoredAsReceivedAndAsSent() throws Exception {
		XMPPConnection bob = befriend();
		// The collector is created before the app sends anything, so Alice's reply cannot be
		// missed.
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		XmppAccount account = login(account("alice", "alice-secret"));
		say(bob, "Hi Alice");
		HubContact contact = hubContact(BOB);
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two rows means the day separator plus the received message; exactly one notification is
		// expected for it.
		until(() -> conversation(contact).size() == 2 && shadowOf(notifications).getAllNotifications().size() == 1);

		new XmppMessageSender().sendXmpp(BOB, "Hello Bob", account.getId());
		// Waits up to 10 seconds for the chat message to reach Bob's client.
		assertEquals("Hello Bob", ((Message) inbox.nextResult(10000)).getBody());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		until(() -> conversation(contact).equals(Arrays.asList(today, "Hi Alice 0", "Hello Bob 4")));
		// Only the received message counts as unread; the one Alice sent does not.
		assertEquals(1, hubContact(BOB).getUnreadCount());
	}

	@Test
	public void contactsAvatarsAreFetchedAfterLoginAndWhenAnnounced() throws Exception {
		XMPPConnection bob = befriend();
		VCard card = new VCard();
		card.setAvatar(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1 });
		// The card is saved before Alice logs in, so this first fetch can only come from the
		// login.
		card.save(bob);
		login(account("alice", "alice-secret"));
		until(() -> Arrays.equals(card.getAvatar(), hubContact(BOB).getAvatar()));

		byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 2 };
		card.setAvatar(photo);
		card.save(bob);
		Presence presence = new Presence(Presence.Type.available);
		// The presence carries the new card's hash, which is what should trigger the app to fetch
		// the card again.
		presence.addExtension(new VCardUpdateExtension(card.getAvatarHash()));
		bob.sendPacket(presence);
		until(() -> Arrays.equals(photo, hubContact(BOB).getAvatar()));
		// The vcard event's third element is the app's own VCard type, not Smack's.
		assertArrayEquals(photo, ((net.melvono.fusiontel.service.xmpp.VCard) events.last("vcard")[2]).getAvatarData());
	}

	/**
	 * Sends a chat message addressed to ALICE, with no resource, from the given peer connection.
	 */
	static void say(XMPPConnection from, String text) {
		Message message = new Message(ALICE, Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	/** The contact's conversation: a row a string, its day for a separator, else text and status. */
	static List<String> conversation(HubContact contact) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = ConversationDao.queryConversation(db(), contact);
		while (cursor.moveToNext()) {
			MessageThread row = MessageThread.fromCursor(cursor);
			rows.add(row.getSeparator() != null ? row.getSeparator() : row.getMessage().getBody() + " " + row.getStatus());
		}
		cursor.close();
		return rows;
	}
}
