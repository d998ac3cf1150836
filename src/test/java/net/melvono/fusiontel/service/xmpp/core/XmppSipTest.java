/*
 * Tests how the XMPP manager reacts to the app's SIP side. A SIP login under user 1001 is expected
 * to rewrite the PREDEFINED account's credentials without creating a second handler. During a SIP
 * call or a cellular call, contacts are expected to see the account as dnd, and once the call ends
 * they should see the presence that was set through the hub again. SipFixture supplies the SIP
 * server and accounts, and registerSip waits until that server reports the registration.
 */
package net.melvono.fusiontel.service.xmpp.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppPresence;
import net.melvono.fusiontel.sip.SipCallsManager;
import net.melvono.fusiontel.sip.SipManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Rule;
import org.junit.Test;

/**
 * The XMPP manager on the app's SIP events: the SIP login (user 1001 of the operator's server
 * stand-in) and calls to user 1002, against the test prosody.
 */
public class XmppSipTest extends XmppAppCase {
	@Rule
	public SipFixture sip = new SipFixture();

	/**
	 * Sets up SIP account 1001 and blocks until the SIP server reports it registered.
	 */
	private void registerSip() throws Exception {
		sip.account("1001", "secret1001");
		VippieApplication.register();
		Host.await(() -> sip.server.isRegistered("1001"));
	}

	@Test
	public void sipLoginGivesThePredefinedAccountItsCredentialsAndOneHandler() throws Exception {
		Roster bob = befriend().getRoster();
		XmppAccount account = login(account("alice", "alice-secret"));
		registerSip();
		until(() -> "1001".equals(AccountDao.getAccountById(db(), account.getId()).getLogin())
				&& manager().getConnectionStateById(account.getId()) == ConnectionState.CONNECTED);
		assertEquals("secret1001", AccountDao.getAccountById(db(), account.getId()).getPassword());
		assertEquals(1, manager().getHandlers().size());
		// The handlers map is keyed by account, so the one key shows the login now in use.
		assertEquals("1001", ((XmppAccount) manager().getHandlers().keySet().iterator().next()).getLogin());
		// After the account switches to login 1001, Bob is expected to lose sight of ALICE.
		until(() -> !bob.getPresence(ALICE).isAvailable());
	}

	@Test
	public void contactsSeeBusyDuringACallAndTheEarlierPresenceAfter() throws Exception {
		// The SIP peer is set up before registration so that the call to 1002 has someone to
		// reach.
		sip.peer();
		registerSip();
		Roster bob = befriend().getRoster();
		XmppAccount account = login(account("alice", "alice-secret"));
		hub.setPresence(account, new XmppPresence(ALICE, 3, "Out for lunch"));
		until(() -> seen(bob, Presence.Mode.away, "Out for lunch"));

		SipCallsManager calls = SipManager.getInstance().getCallsManager();
		Call call = calls.makeCall(SipUri.parse("1002"), false);
		// During the call Bob is expected to see dnd with no status text.
		until(() -> seen(bob, Presence.Mode.dnd, null));
		calls.hangup(call);
		// The wait needs both the call to reach state 5 and Bob to see the earlier away presence
		// and text again.
		Host.await(() -> call.getState() == 5 && seen(bob, Presence.Mode.away, "Out for lunch"));

		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The Robolectric shadow sets the phone's call state, so a cellular call can be simulated
		// without a SIP call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		until(() -> seen(bob, Presence.Mode.dnd, null));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The stored presence text must still be the one set through the hub, so a call's busy
		// state is not expected to be written to the account.
		until(() -> seen(bob, Presence.Mode.away, "Out for lunch")
				&& "Out for lunch".equals(AccountDao.getAccountById(db(), account.getId()).getPresenceText()));
	}

	/**
	 * Compares the presence Bob's roster holds for ALICE; a null status means that presence must
	 * carry no status text at all.
	 */
	private static boolean seen(Roster roster, Presence.Mode mode, String status) {
		Presence presence = roster.getPresence(ALICE);
		return presence.getMode() == mode && (status == null ? presence.getStatus() == null : status.equals(presence.getStatus()));
	}
}
