/*
 * Base for tests that start the app the way Android does and drive its XMPP manager through a
 * HubManager, with extra users played by plain Smack connections. Before each test, startApp
 * empties the server-side rosters of alice and bob, then creates the hub and registers one Events
 * recorder both as the hub's callback and as the manager's contact listener. Every Smack
 * connection a test opens goes through peer, so it lands in the peers list that stopApp closes
 * after the hub and manager are shut down. Because the app answers asynchronously, checks poll
 * through until, which fails the test after 15 seconds.
 */
package net.melvono.fusiontel.service.xmpp.core;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.ContactEventListener;
import net.melvono.fusiontel.service.chat.HubCallback;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.HubManager;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.service.xmpp.XmppRoster;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as Android starts it (VippieApplication, then its XMPP service), driven through the hub
 * the accounts screen uses (HubManager), against the test prosody (.ci/prosody): the app's account
 * is alice on the PREDEFINED host, other users are plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class XmppAppCase {
	/**
	 * Every JID in these tests is on this domain, which is also the service name peer gives Smack.
	 */
	public static final String DOMAIN = "xmpp.provider.example";
	public static final String ALICE = "alice@" + DOMAIN, BOB = "bob@" + DOMAIN;

	/**
	 * A single recorder shared by the hub and the manager, so a test can wait on events from
	 * either one.
	 */
	protected final Events events = new Events();
	/**
	 * JUnit builds a new instance for every test, so this list starts empty each time, and
	 * startApp relies on that.
	 */
	protected final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();
	protected HubManager hub;

	@Before
	public void startApp() throws Exception {
		// Runs before any connection is opened; Host.serve is called again in stopApp.
		Host.serve();
		for (String user : new String[] { "alice", "bob" }) {
			// Logs in as the user with a throwaway client and removes every roster entry, so a
			// test never sees contacts left by an earlier test.
			Roster roster = peer(user).getRoster();
			for (RosterEntry entry : roster.getEntries()) {
				roster.removeEntry(entry);
			}
			// The list was empty before peer(user), so index 0 is the client just opened, and it
			// is closed again before the app logs in.
			peers.remove(0).disconnect();
		}
		hub = new HubManager();
		hub.setListener(events);
		// Registered after the hub, so events from the hub's own start-up and from the manager
		// land in the same list.
		manager().addContactEventListener(events);
	}

	@After
	public void stopApp() throws Exception {
		// The hub and the manager are shut down before the peers are disconnected, so the app's
		// side is gone first.
		hub.shutdown();
		manager().release(Host.app());
		Host.serve();
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
	}

	/**
	 * The cast assumes the application's manager is this package's implementation, because tests
	 * call methods that only it has, such as findHandler and getHandlers.
	 */
	protected static XmppManagerImpl manager() {
		return (XmppManagerImpl) VippieApplication.getXmppManager();
	}

	protected static SQLiteDatabase db() {
		return VippieDatabaseHelper.getDatabase();
	}

	/** An account of user on the PREDEFINED host. */
	protected static XmppAccount account(String user, String password) {
		// Only login and password are set; host, port and the other fields keep what createDefault
		// gives a PREDEFINED account.
		XmppAccount account = XmppAccount.createDefault(AccountType.PREDEFINED);
		account.setLogin(user);
		account.setPassword(password);
		return account;
	}

	/** Adds the account through the hub; answers it once logged in with its roster saved. */
	protected XmppAccount login(final XmppAccount account) throws Exception {
		hub.addAccount(account);
		// The roster check matches any roster event, so it is the connection state that ties the
		// wait to this account.
		until(() -> events.has("added") && events.has("roster")
				&& manager().getConnectionState(account) == ConnectionState.CONNECTED);
		return account;
	}

	protected static List<String> hubList() {
		return rows(ChatDatabase.getConversations(db()));
	}

	/** The hub list's rows, a row a string: type, JID or label, presence, the text under the name. */
	protected static List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			HubContact row = ChatDatabase.readContact(cursor);
			rows.add(row.getType() + " " + (row.getJid() == null ? row.getDisplayName() : row.getJid()) + " "
					+ row.getPresence() + " " + row.getLastMessage());
		}
		cursor.close();
		return rows;
	}

	/**
	 * Returns the first conversation row whose jid column equals the given JID, or null if none
	 * does; the cursor is closed even on the early return.
	 */
	protected static HubContact hubContact(String jid) {
		Cursor cursor = ChatDatabase.getConversations(db());
		try {
			while (cursor.moveToNext()) {
				if (jid.equals(cursor.getString(cursor.getColumnIndex("jid")))) {
					return ChatDatabase.readContact(cursor);
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Connects to the local server on 5222 as user with the password user + "-secret" and the
	 * resource "other". The connection is recorded in peers so that stopApp closes it even if the
	 * test fails.
	 */
	protected XMPPConnection peer(String user) throws Exception {
		XMPPConnection peer = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN));
		peer.connect();
		peer.login(user, user + "-secret", "other");
		peers.add(peer);
		return peer;
	}

	/** Alice and Bob see each other's presence; answers Bob's client. */
	protected XMPPConnection befriend() throws Exception {
		// Each side adds the other, and the wait ends only once both entries have subscription
		// type both, so presence flows in both directions.
		final Roster alice = peer("alice").getRoster(), bob = peer("bob").getRoster();
		alice.createEntry(BOB, "Bob", null);
		bob.createEntry(ALICE, "Alice", null);
		until(() -> alice.getEntry(BOB) != null && bob.getEntry(ALICE) != null
				&& alice.getEntry(BOB).getType() == RosterPacket.ItemType.both
				&& bob.getEntry(ALICE).getType() == RosterPacket.ItemType.both);
		// peers ends with alice's client and then bob's. Closing alice's client means that any
		// presence Bob later sees for ALICE comes from the app's login alone.
		peers.get(peers.size() - 2).disconnect();
		return peers.get(peers.size() - 1);
	}

	/**
	 * Checks the condition straight away and then every 20 ms. When 15 seconds pass without it
	 * becoming true, the test fails with "timed out". An exception thrown by the condition ends
	 * the wait and fails the test.
	 */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** What the app's contact listeners and the hub's callback hear, by name with their arguments. */
	public static class Events extends ContactEventListener implements HubCallback {
		private final List<Object[]> list = new ArrayList<Object[]>();

		synchronized void add(Object... event) {
			list.add(event);
		}

		public synchronized boolean has(String name) {
			return last(name) != null;
		}

		/**
		 * Scans the whole list and keeps the last match, so it returns the newest event with that
		 * name, or null if there is none.
		 */
		public synchronized Object[] last(String name) {
			Object[] found = null;
			for (Object[] event : list) {
				found = event[0].equals(name) ? event : found;
			}
			return found;
		}

		public synchronized int count(String name) {
			int count = 0;
			for (Object[] event : list) {
				count += event[0].equals(name) ? 1 : 0;
			}
			return count;
		}

		/**
		 * The raw List is the accounts the hub loaded; tests read it back as last("loaded")[1].
		 */
		public void onAccountsLoaded(List accounts) { add("loaded", accounts); }
		public void onAccountAdded(XmppAccount account) { add("added", account); }
		public void onAccountRemoved(XmppAccount account) { add("removed", account); }
		public void onAccountEdited(XmppAccount account) { add("edited", account); }
		public void onPresenceSent(XmppAccount account, int presence, String text) { add("presenceSent", account, presence, text); }
		public void onConnectionStateChanged(XmppAccount account, ConnectionState state, XmppError error) { add("state", account, state, error); }
		public void onPresenceChanged(XmppAccount account, XmppPresence presence) { add("presence", account, presence); }
		public void onVCardReceived(XmppAccount account, VCard vCard) { add("vcard", account, vCard); }
		public void onContactAdded(XmppAccount account) { add("contactAdded", account); }
		public void onRosterChanged(XmppAccount account, XmppRoster roster) { add("roster", account, roster); }
	}
}
