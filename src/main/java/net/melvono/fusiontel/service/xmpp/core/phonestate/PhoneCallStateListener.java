/*
 * Turns Android call state changes into calls on the presence controller. Ringing or off-hook
 * switches the accounts to call presence, and idle restores what they had before.
 */
package net.melvono.fusiontel.service.xmpp.core.phonestate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallStateListener extends PhoneStateListener {

	private final PhonePresenceController presenceController;

	PhoneCallStateListener(PhonePresenceController presenceController) {
		super();
		this.presenceController = presenceController;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		switch (state) {

		// Idle sends every held presence again and empties the held list.
		case TelephonyManager.CALL_STATE_IDLE:
			this.presenceController.onCallEnded();
			break;

		case TelephonyManager.CALL_STATE_RINGING:
		// Ringing and off-hook share one branch, so answering a ringing call calls onCallStarted a
		// second time.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			this.presenceController.onCallStarted();
			break;

		}
	}
}
