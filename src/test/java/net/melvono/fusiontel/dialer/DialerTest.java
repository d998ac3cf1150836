/*
 * Tests the home screen and the screens reached from it, with account 1001, and for some tests a
 * peer as 1002. home() sets the account and ends the first run, so the launcher lands on
 * DialerActivity. Calls started from the keypad, a contact row or contact details all pass through
 * CallTypeChooseActivity. chooser() checks the number it received, and choose() picks option 0 or
 * 1 there. Presence is set up by hand between the app and the peer before the details screen is
 * checked.
 */
package net.melvono.fusiontel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.voipswitch.pjsipwrapper.SipEndpoint;
import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.contacts.ContactInfoActivity;
import net.melvono.fusiontel.contacts.ContactsActivity;
import net.melvono.fusiontel.messages.MsgThreadsActivity;
import net.melvono.fusiontel.settings.SettingsActivity;
import net.melvono.fusiontel.settings.social.AccountsActivity;
import net.melvono.fusiontel.sip.SipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen with the server stand-in and user 1002 on a second phone. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    @Rule
    public SipFixture sip = new SipFixture();

    /** A later start: the account is set and the first run is over. */
    private DialerActivity home() throws Exception {
        sip.account("1001", "secret1001");
        // Without this preset the launch is not expected to land on the home screen, which the
        // assert below checks.
        Host.preset("settings_key_first_run", "false");
        Activity screen = Host.launch();
        assertEquals(DialerActivity.class, screen.getClass());
        return (DialerActivity) screen;
    }

    @Test
    public void laterStartOpensHomeWhichRegistersAndShowsTheState() throws Exception {
        DialerActivity home = home();
        Host.await(() -> Host.texts(home.statusHeader).contains("Registered"));
        assertTrue(sip.server.isRegistered("1001"));
        Host.await(() -> Host.texts(home.statusHeader).contains("Account: 12.50"));
    }

    private static ListView contacts(DialerActivity home) {
        // Child 1 of contactsList is taken as the list, so the test depends on that layout order.
        return (ListView) home.contactsList.getChildAt(1);
    }

    /** The chooser the call key (or a tap on a contact) opened, for the number. */
    private static CallTypeChooseActivity chooser(Activity from, String number) throws Exception {
        Activity screen = Host.follow(from);
        assertEquals(CallTypeChooseActivity.class, screen.getClass());
        // The number arrives as the EXTRA_NUMBER string extra, which is what each test compares.
        assertEquals(number, screen.getIntent().getStringExtra("EXTRA_NUMBER"));
        return (CallTypeChooseActivity) screen;
    }

    private static void choose(CallTypeChooseActivity chooser, int position) {
        ListView options = chooser.getListView();
        // Passes a row freshly built by the adapter as the clicked view, along with the position
        // as both position and id.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    @Test
    public void typedNumberFiltersTheContactsAndTheCallKeyCallsItOverVoip() throws Exception {
        Host.addContact("Alice", null, "2:5550100");
        Host.addContact("Bob", null, "3:1002");
        sip.peer();
        DialerActivity home = home();
        Host.await(() -> contacts(home).getAdapter().getCount() == 2 && sip.server.isRegistered("1001"));
        // Alice's 5550100 contains 100 only in the middle and is expected to drop out, so matching
        // starts at the start of a number; appending 2 then gives 1002 for the call.
        home.numberField.setText("100");
        assertEquals(1, contacts(home).getAdapter().getCount());
        assertEquals("Bob", Host.texts(contacts(home).getAdapter().getView(0, null, contacts(home))).get(0));
        home.numberField.append("2");
        home.findViewById(R.id.dialer_call).performClick();
        choose(chooser(home, "1002"), 0);
        Host.await(() -> sip.peerHeard("onIncomingCall"));
    }

    @Test
    public void callThroughDialsTheAccessNumberNativelyOrAsksForIt() throws Exception {
        Intent intent = new Intent(Host.app(), CallTypeChooseActivity.class).putExtra("EXTRA_NUMBER", "sip:4812345");
        choose((CallTypeChooseActivity) Host.start(intent), 1);
        // Without a call-through number the choice only shows an error toast; the assert after it
        // checks that no activity was started.
        assertEquals(Host.app().getString(R.string.error_configure_call_thru), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        Host.preset("settings_key_callthru_number", "5550100");
        choose((CallTypeChooseActivity) Host.start(intent), 1);
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The sip: scheme is dropped and the number follows the access number after three commas,
        // so 5550100 and sip:4812345 give 5550100,,,4812345.
        assertEquals("5550100,,,4812345", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void homeMenuOpensEachScreen() throws Exception {
        DialerActivity home = home();
        // clickMenuItem must report the item as handled, and each follow must yield the screen
        // that click opened, one at a time in order.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_messages));
        assertEquals(MsgThreadsActivity.class, Host.follow(home).getClass());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_social));
        assertEquals(AccountsActivity.class, Host.follow(home).getClass());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_callback));
        assertEquals(CallbackActivity.class, Host.follow(home).getClass());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_checkrate));
        assertEquals(CheckrateActivity.class, Host.follow(home).getClass());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_contacts));
        assertEquals(ContactsActivity.class, Host.follow(home).getClass());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_dialer_settings));
        assertEquals(SettingsActivity.class, Host.follow(home).getClass());
    }

    @Test
    public void tappedContactWithTwoNumbersAsksWhichOneToCall() throws Exception {
        Host.addContact("Alice", null, "2:5550100", "3:5550199");
        DialerActivity home = home();
        Host.await(() -> contacts(home).getAdapter().getCount() == 1);
        contacts(home).performItemClick(null, 0, 0);
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        // Item 1 is the second number, so the chooser must receive 5550199.
        shadowOf(numbers).clickOnItem(1);
        chooser(home, "5550199");
    }

    @Test
    public void contactDetailsShowTheSipPresenceSubscriptionAndCallTheTappedNumber() throws Exception {
        long carol = Host.addContact("Carol", null, "sip:1002@127.0.0.1");
        SipEndpoint peer = sip.peer();
        sip.register();
        Intent details = new Intent(Host.app(), ContactInfoActivity.class).putExtra("contact_id", carol);
        assertTrue(Host.texts(Host.start(details).getWindow().getDecorView()).contains("Presence subscription: disabled"));

        // The subscription uses the server's SIP port, while isSubscribed below is asked with the
        // address without a port.
        SipManager.getInstance().getService().subscribePresence("sip:1002@127.0.0.1:" + sip.server.getSipPort(), true);
        Host.await(() -> sip.peerHeard("onPresenceSubscriptionRequest"));
        String watcher = sip.peerEvents.stream().filter(e -> e.startsWith("onPresenceSubscriptionRequest")).findFirst().get();
        // The watcher is the text between the first '[' and the first ']' of the first request
        // event, and the peer accepts it.
        peer.answerSubscription(0, watcher.substring(watcher.indexOf('[') + 1, watcher.indexOf(']')), true);
        Host.await(() -> VippieApplication.getInstance().getPresenceManager().isSubscribed(SipUri.parse("sip:1002@127.0.0.1")));
        Activity screen = Host.start(details);
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Presence subscription: enabled"));
        ListView numbers = (ListView) screen.findViewById(R.id.contact_info_numbers);
        numbers.performItemClick(null, 0, 0);
        // Tapping number 0 passes the address to the chooser without its sip: scheme.
        chooser(screen, "1002@127.0.0.1");
    }
}
