package net.melvono.fusiontel.service.xmpp.core.phonestate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.voipswitch.sip.SipManager;
import com.voipswitch.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.core.AccountHandler;
import net.melvono.fusiontel.service.xmpp.core.XmppManagerImpl;

/**
 * Changes presence on phone or SIP call activity: 5 when a call starts, and back to what it was
 * when it ends.
 */
public class PhonePresenceController {

	private SipCallListener sipListener = null;
	private PhoneCallStateListener phoneListener = null;
	private TelephonyManager telephonyManager;
	private SipManager sipManager;
	private final XmppManagerImpl xmppManager;
	private final List<PresenceStateHolder> held = new ArrayList<PresenceStateHolder>();

	/**
	 * Listeners are registered here; stop() must be called to unregister both.
	 */
	public PhonePresenceController(XmppManagerImpl xmppManager) {
		this.xmppManager = xmppManager;
		sipListener = new SipCallListener(this);
		sipManager = VippieApplication.getEngine().getSipManager();
		sipManager.addListener(sipListener);

		this.telephonyManager = (TelephonyManager) VippieApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneCallStateListener(this);
		this.telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	final void onCallStarted() {
		applyPresence(5);
	}

	/**
	 * The accounts the call made busy get back their presence and status text from before it.
	 */
	final void onCallEnded() {
		synchronized (held) {
			for (PresenceStateHolder state : held) {
				sendPresence(state.handler, state.presence, state.status);
			}
			held.clear();
		}
	}

	/**
	 * Sends the given presence for every account whose current presence is 2
	 * or 3.
	 * 
	 * @param presence
	 *            presence to send
	 */
	private void applyPresence(int presence) {
		Set<Map.Entry<XmppAccount, AccountHandler>> accounts = xmppManager
				.getHandlers().entrySet();

		for (Map.Entry<XmppAccount, AccountHandler> entry : accounts) {
			AccountHandler handler = entry.getValue();
			// Only accounts whose current presence is 2 or 3 are changed; other presences are left
			// alone.
			switch (entry.getKey().getPresence()) {
			case 2:
			case 3:
				synchronized (held) {
					held.add(new PresenceStateHolder(handler, entry.getKey().getPresence(), entry.getKey().getPresenceText()));
				}
				// Sends no status text.
				sendPresence(handler, presence, null);
				break;
			}
		}
	}

	/**
	 * A failure is logged, and the caller goes on with the next account.
	 */
	private void sendPresence(AccountHandler handler, int presence, String status) {
		try {
			handler.setPresence(presence, status);
		} catch (XmppException e) {
			Logger.debugException(
					"XmppOnPhoneStateListeners.changeMyPresenceOn Problem with sending presence",
					e);
		}
	}

	public void stop() {
		sipManager.removeListener(sipListener);
		// Passing 0 to listen stops call-state callbacks for this listener.
		this.telephonyManager.listen(phoneListener, 0);
	}
}
