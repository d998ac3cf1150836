/*
 * Runs SocialHubActivity and SocialHubMessagesActivity under Robolectric against the test server.
 * Alice is logged in through the hub, and bob, a second connection befriended with her, sends and
 * receives real chat packets. Each test compares the screens' lists as text rows and checks what
 * reaches the messages table or a roster. Incoming messages are first awaited in the database with
 * until, so a screen opened afterwards loads them as history.
 */
package net.melvono.fusiontel.settings.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.XmppContactActivity;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The social hub (jobs 1, 6-9): its list of accounts and contacts, search, the contact menu,
 * adding a contact, and the chat with a contact.
 */
public class SocialHubTest extends SocialCase {

	static ListView contacts(SocialHubActivity screen) {
		return (ListView) screen.findViewById(R.id.sh_contact_list);
	}

	static void say(XMPPConnection from, String text) {
		// Always addressed to ALICE as a chat message; the sender is whoever owns the given
		// connection, which is bob in these tests.
		Message message = new Message(ALICE, Message.Type.chat);
		message.setBody(text);
		from.sendPacket(message);
	}

	static SocialHubMessagesActivity chat(HubContact contact) throws Exception {
		// The contact travels as the serializable EXTRA_CONTACT extra, the same key the hub puts
		// on its intent when a contact is tapped.
		return (SocialHubMessagesActivity) Host.start(new Intent(Host.app(), SocialHubMessagesActivity.class)
				.putExtra("EXTRA_CONTACT", contact));
	}

	/** The chat's rows without their times: a day's separator, or sender and text. */
	static List<String> messages(SocialHubMessagesActivity chat) {
		List<String> rows = rows(chat.getListView());
		// Times are stripped so the checks do not depend on the clock: "Bob|Hi Alice|Today 14:05"
		// becomes "Bob|Hi Alice", and a row that is only a yyyy-MM-dd date becomes "day". Rows not
		// from today keep their time.
		rows.replaceAll(row -> row.replaceAll("\\|Today \\d\\d:\\d\\d$", "").replaceAll("^\\d{4}-\\d\\d-\\d\\d$", "day"));
		return rows;
	}

	@Test
	public void opensTheAccountsScreenWithoutAnAccountElseListsEachAccountWithItsContacts() throws Exception {
		SocialHubActivity empty = open(SocialHubActivity.class);
		// Without an account, opening the hub starts the accounts screen; once one exists, no
		// screen is started.
		assertEquals(AccountsActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		befriend();
		login(account("alice", "alice-secret"));
		SocialHubActivity screen = open(SocialHubActivity.class);
		assertNull(shadowOf(screen).getNextStartedActivity());
		ListView list = contacts(screen);
		// The account comes first, shown by its state alone, followed by its contacts.
		Host.await(() -> rows(list).equals(Arrays.asList("Connected", "Bob")));
		// Position 1 is Bob's row, and its presence icon must be the online one.
		assertEquals(R.drawable.ic_list_contact_online, icon(list, 1, R.id.sh_contact_presence_icon));
	}

	@Test
	public void searchFiltersTheContactsAndATapOpensTheChat() throws Exception {
		befriend();
		// Carol is put on alice's server roster before login, so she is listed beside Bob without
		// being befriended.
		peer("alice").getRoster().createEntry("carol@" + DOMAIN, "Carol", null);
		login(account("alice", "alice-secret"));
		SocialHubActivity screen = open(SocialHubActivity.class);
		ListView list = contacts(screen);
		Host.await(() -> rows(list).equals(Arrays.asList("Connected", "Bob", "Carol")));

		EditText search = (EditText) screen.findViewById(R.id.sh_search_input);
		search.requestFocus();
		search.setText("car");
		// The filter keeps the account row and drops Bob, so position 1 is now Carol.
		Host.await(() -> rows(list).equals(Arrays.asList("Connected", "Carol")));
		list.performItemClick(null, 1, 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals("carol@" + DOMAIN, ((HubContact) opened.getSerializableExtra("EXTRA_CONTACT")).getJid());
		SocialHubMessagesActivity chat = (SocialHubMessagesActivity) Host.start(opened);
		// The chat's title shows the contact's name rather than the jid.
		assertEquals("Carol", ((TextView) chat.findViewById(R.id.title_panel_text)).getText().toString());
	}

	@Test
	public void chatLoadsHistorySendsAndShowsIncomingMessages() throws Exception {
		XMPPConnection bob = befriend();
		// The collector exists before alice sends, so her message cannot arrive unseen; nextResult
		// waits up to 10000 ms.
		PacketCollector inbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		login(account("alice", "alice-secret"));
		say(bob, "Hi Alice");
		// Waiting for the stored row makes the chat find the message as history rather than
		// receive it live.
		until(() -> DatabaseUtils.queryNumEntries(db(), "xmpp_messages") == 1);
		SocialHubMessagesActivity chat = chat(hubContact(BOB));
		Host.await(() -> messages(chat).equals(Arrays.asList("day", "Bob|Hi Alice")));

		chat.messageInput.setText("Hello Bob");
		chat.findViewById(R.id.btn_message_send).performClick();
		assertEquals("Hello Bob", ((Message) inbox.nextResult(10000)).getBody());
		// A successful send clears the input.
		assertEquals("", chat.messageInput.getText().toString());
		say(bob, "How are you?");
		// The reply arrives while the chat is open and follows alice's own message, which is shown
		// as Me.
		Host.await(() -> messages(chat).equals(Arrays.asList("day", "Bob|Hi Alice", "Me|Hello Bob", "Bob|How are you?")));
	}

	@Test
	public void sendIgnoresEmptyTextAndRefusesWhileTheAccountIsOffline() throws Exception {
		befriend();
		XmppAccount account = login(account("alice", "alice-secret"));
		HubContact bob = hubContact(BOB);
		// The wait below holds until this presence change has removed the account from the
		// manager, so the chat opens with the account offline.
		hub.setPresence(account, new XmppPresence(ALICE, 7, ""));
		until(() -> !manager().hasAccount(account.getId()));
		SocialHubMessagesActivity chat = chat(bob);

		chat.findViewById(R.id.btn_message_send).performClick();
		// An empty input sends nothing and shows no toast.
		assertNull(ShadowToast.getLatestToast());
		chat.messageInput.setText("Hello Bob");
		chat.findViewById(R.id.btn_message_send).performClick();
		assertEquals(chat.getString(R.string.xmpp_not_registered_error), ShadowToast.getTextOfLatestToast());
		// A refused send keeps the typed text and stores no message.
		assertEquals("Hello Bob", chat.messageInput.getText().toString());
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "xmpp_messages"));
	}

	@Test
	public void messageMenuCopiesAndDeletes() throws Exception {
		XMPPConnection bob = befriend();
		login(account("alice", "alice-secret"));
		say(bob, "Hi Alice");
		say(bob, "Bye");
		until(() -> DatabaseUtils.queryNumEntries(db(), "xmpp_messages") == 2);
		SocialHubMessagesActivity chat = chat(hubContact(BOB));
		// The day separator plus the two messages make three rows.
		Host.await(() -> messages(chat).size() == 3);

		// Row 1 is "Hi Alice", after the separator at 0; item id 2 copies it and id 1 deletes it.
		chat.onMenuItemSelected(0, contextItem(2, 1));
		assertEquals("Hi Alice", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		chat.onMenuItemSelected(0, contextItem(1, 1));
		Host.await(() -> messages(chat).equals(Arrays.asList("day", "Bob|Bye")));
	}

	@Test
	public void contactMenuDeletesTheThreadAndRemovesTheContact() throws Exception {
		XMPPConnection bob = befriend();
		login(account("alice", "alice-secret"));
		say(bob, "Hi Alice");
		until(() -> DatabaseUtils.queryNumEntries(db(), "xmpp_messages") == 1);
		SocialHubActivity screen = open(SocialHubActivity.class);
		ListView list = contacts(screen);
		// Bob's row also shows his last message and 1, for the one message received.
		Host.await(() -> rows(list).equals(Arrays.asList("Connected", "Bob|Hi Alice|1")));

		// Item id 1 on Bob's row deletes the thread: the messages table empties but the contact
		// stays.
		screen.onContextItemSelected(contextItem(1, 1));
		until(() -> DatabaseUtils.queryNumEntries(db(), "xmpp_messages") == 0);
		// Item id 0 removes the contact from the list and from alice's server roster.
		screen.onContextItemSelected(contextItem(0, 1));
		Host.await(() -> rows(list).equals(Arrays.asList("Connected")));
		assertNull(peer("alice").getRoster().getEntry(BOB));
	}

	@Test
	public void contactAddedFromTheHubMenuJoinsTheRosterAndTheList() throws Exception {
		login(account("alice", "alice-secret"));
		SocialHubActivity screen = open(SocialHubActivity.class);
		shadowOf(screen).clickMenuItem(R.id.add_xmpp_contact);
		// The menu item starts XmppContactActivity for a result; the test starts it itself and
		// hands its result back to the hub with Host.returnResult.
		XmppContactActivity picker = (XmppContactActivity) Host.start(shadowOf(screen).peekNextStartedActivityForResult().intent);
		((EditText) picker.findViewById(R.id.xmpp_contact_address)).setText("carol@" + DOMAIN);
		((EditText) picker.findViewById(R.id.xmpp_contact_name)).setText("Carol");
		picker.findViewById(R.id.xmpp_contact_add).performClick();
		Host.returnResult(screen, picker);
		ListView list = contacts(screen);
		Host.await(() -> rows(list).equals(Arrays.asList("Connected", "Carol")));
		// The name typed in the picker must reach the server's roster entry.
		assertEquals("Carol", peer("alice").getRoster().getEntry("carol@" + DOMAIN).getName());
	}
}
