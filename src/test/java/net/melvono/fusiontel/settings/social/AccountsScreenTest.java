/*
 * Drives AccountsActivity under Robolectric against the test XMPP server that SocialCase sets up.
 * Each flow is checked by the account list's rows, by what reaches the database and by what a
 * friend's roster sees. Dialogs are answered with the helpers here: pick chooses a provider in the
 * latest menu and waits for the form that follows, and save fills form fields by view id and
 * presses the positive button. The app reacts later than the calls that start it, so most checks
 * wait with Host.await or until instead of asserting at once.
 */
package net.melvono.fusiontel.settings.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.Facebook;

import java.util.Arrays;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The accounts screen (jobs 2-5): the predefined account, adding, editing and removing accounts,
 * each row's state, and the user's presence.
 */
public class AccountsScreenTest extends SocialCase {

	static ListView accounts(AccountsActivity screen) {
		return (ListView) screen.findViewById(R.id.sh_accounts_list);
	}

	/** Types the fields into the account dialog, for each id the text, and saves. */
	static void save(AlertDialog dialog, Object... fields) {
		// Fields come as id and text pairs, for example (R.id.account_password, "x") sets one
		// field; an odd count throws when fields[i + 1] is read, and each id must name an EditText
		// in the dialog.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main thread, so the caller sees the result of the
		// save.
		ShadowLooper.idleMainLooper();
	}

	/** Picks the provider from the provider menu showing now; answers the dialog that follows. */
	static AlertDialog pick(int provider) throws Exception {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Positions follow the menu order that the add test checks: 0 is XMPP server, 1 Google
		// Talk and 2 Facebook.
		shadowOf(menu).clickOnItem(provider);
		// Passing the menu as the previous dialog means the menu itself is never returned as the
		// form.
		return nextDialog(menu);
	}

	@Test
	public void firstOpenAddsThePredefinedAccountWithTheSipLogin() throws Exception {
		AccountsActivity screen = open(AccountsActivity.class);
		// Without SIP credentials the first open only shows a toast and stores no account.
		assertEquals(screen.getString(R.string.sh_configure_sip), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AccountDao.countAccounts(db()));

		// With the SIP user name and password preset, the next open creates the predefined account
		// from them and logs it in.
		Host.preset("settings_key_user_name", "alice");
		Host.preset("settings_key_password", "alice-secret");
		ListView list = accounts(open(AccountsActivity.class));
		Host.await(() -> rows(list).equals(Arrays.asList("alice|Connected")));
		XmppAccount added = (XmppAccount) manager().getAccounts().get(0);
		assertEquals(AccountType.PREDEFINED, added.getAccountType());
		// The account's jid is built from the SIP login, so "alice" must give the same jid as
		// ALICE.
		assertEquals(ALICE, added.getJid());
	}

	@Test
	public void addsAnAccountOfEachTypeFromTheProviderMenu() throws Exception {
		// With no account the provider menu opens by itself.
		AccountsActivity screen = open(AccountsActivity.class);
		assertEquals(Arrays.asList("XMPP server", "Google Talk", "Facebook"),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// The first try leaves the port empty and must fail without storing a row; the second
		// gives 5222 and must store one.
		save(pick(0), R.id.account_username, "bob", R.id.account_password, "bob-secret", R.id.account_host, "localhost",
				R.id.account_port, "");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Adding account failed!"));
		assertEquals(0, AccountDao.countAccounts(db()));

		// Reopening raises the provider menu again because there is still no account.
		open(AccountsActivity.class);
		save(pick(0), R.id.account_username, "bob", R.id.account_password, "bob-secret", R.id.account_host, "localhost",
				R.id.account_port, "5222");
		Host.await(() -> AccountDao.countAccounts(db()) == 1);

		// With an account stored, the menu no longer opens by itself, so the add button raises it.
		screen = open(AccountsActivity.class);
		View add = screen.findViewById(R.id.sh_add_account_btn);
		add.performClick();
		save(pick(1), R.id.account_username, "carol", R.id.account_password, "carol-secret");
		// The Facebook user must be signed in before Facebook is picked, because picking it goes
		// straight to sign-in and no form is answered here.
		Facebook.signInAs("100001", "Dave Stand", "file:///nowhere.png", "fb-token-100001");
		add.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListView list = accounts(screen);
		// Rows keep the order in which accounts were added, and the Facebook row shows the profile
		// name rather than the numeric id.
		Host.await(() -> rows(list).equals(Arrays.asList("bob|Connected", "carol|Connected", "Dave Stand|Connected")));
	}

	@Test
	public void rowsShowStateAndErrorAndAccountsAreEditedAndRemoved() throws Exception {
		// The roster of the connection that befriend returns shows alice's presence from the
		// friend's side.
		Roster bob = befriend().getRoster();
		XmppAccount account = XmppAccount.createDefault(AccountType.CUSTOM);
		account.setLogin("alice");
		account.setPassword("wrong");
		account.setHost(DOMAIN);
		// The account is added through the hub with a wrong password, so the screen must show it
		// as failing rather than add it itself.
		hub.addAccount(account);
		until(() -> events.has("added"));
		AccountsActivity screen = open(AccountsActivity.class);
		ListView list = accounts(screen);
		// A failed row shows three texts: the login, the state and the error.
		Host.await(() -> rows(list).equals(Arrays.asList("alice|Connection error|Wrong login or password")));

		// Item id 1 on row 0 is the edit entry, which opens the account form.
		screen.onContextItemSelected(contextItem(1, 0));
		AlertDialog edit = nextDialog(null);
		save(edit, R.id.account_password, "alice-secret");
		// The edit must reach the live session, which both the row and the friend's view show, and
		// also the stored record checked below.
		Host.await(() -> rows(list).equals(Arrays.asList("alice|Connected")) && bob.getPresence(ALICE).isAvailable());
		assertEquals("alice-secret", AccountDao.getAccountById(db(), account.getId()).getPassword());

		// A second edit of the row replaces its one session.
		screen.onContextItemSelected(contextItem(1, 0));
		// Passing the first form makes nextDialog wait for a new form instead of returning the old
		// one.
		save(nextDialog(edit), R.id.account_password, "wrong");
		Host.await(() -> rows(list).equals(Arrays.asList("alice|Connection error|Wrong login or password"))
				&& !bob.getPresence(ALICE).isAvailable());

		// Item id 2 removes the account; both the row and its database record must go.
		screen.onContextItemSelected(contextItem(2, 0));
		Host.await(() -> rows(list).isEmpty());
		assertEquals(0, AccountDao.countAccounts(db()));
	}

	@Test
	public void aRotationWithAStateStillQueuedShowsTheRowAgain() throws Exception {
		login(account("alice", "alice-secret"));
		// A controller is kept so that the same screen can be put through a configuration change.
		ActivityController<AccountsActivity> screen = Robolectric.buildActivity(AccountsActivity.class).setup();
		ListView list = accounts(screen.get());
		Host.await(() -> rows(list).equals(Arrays.asList("alice|Connected")));

		// The old screen's destroy lets the fetch in hand post its state before the adapter goes.
		screen.get().accountsService.fetchConnectionState((XmppAccount) manager().getAccounts().get(0));
		// Copying the current configuration keeps everything but the orientation the same.
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		ShadowLooper.idleMainLooper();
		ListView again = accounts(screen.get());
		// The list is looked up again because the rotation builds a new activity with a new
		// ListView.
		Host.await(() -> rows(again).equals(Arrays.asList("alice|Connected")));
	}

	@Test
	public void presenceAndItsTextSetFromTheRowReachContacts() throws Exception {
		Roster bob = befriend().getRoster();
		login(account("alice", "alice-secret"));
		ListView list = accounts(open(AccountsActivity.class));
		Host.await(() -> list.getAdapter().getCount() == 1);
		// The row is built once from the adapter, and its buttons are clicked directly on it.
		View row = list.getAdapter().getView(0, null, list);

		row.findViewById(R.id.sh_account_status).performClick();
		AlertDialog presence = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 of the presence menu is the one the dnd check below expects.
		shadowOf(presence).clickOnItem(4);
		Host.await(() -> bob.getPresence(ALICE).getMode() == Presence.Mode.dnd);

		row.findViewById(R.id.sh_account_presence_text).performClick();
		// The status text is set after the mode; the last assertion checks that setting the text
		// kept dnd instead of resetting the mode.
		save(nextDialog(presence), R.id.account_presence_status, "In a meeting");
		Host.await(() -> "In a meeting".equals(bob.getPresence(ALICE).getStatus()));
		assertEquals(Presence.Mode.dnd, bob.getPresence(ALICE).getMode());
	}
}
