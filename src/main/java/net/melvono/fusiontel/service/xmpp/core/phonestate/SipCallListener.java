/*
 * Maps SIP call and conference events onto the presence controller. Start, connect and conference
 * start mark a call, and call end or conference end restores the earlier presence.
 */
package net.melvono.fusiontel.service.xmpp.core.phonestate;

import com.voipswitch.sip.SipCall;
import com.voipswitch.sip.SipConference;
import com.voipswitch.sip.SipListenerAdapter;

class SipCallListener extends SipListenerAdapter {

	private final PhonePresenceController presenceController;

	SipCallListener(PhonePresenceController presenceController) {
		this.presenceController = presenceController;
	}

	/**
	 * Creating a call leaves presence unchanged, and the switch happens only when the call starts.
	 */
	@Override
  public void onCallCreated(SipCall callSession) {

  }

	@Override
  public void onCallStarted(SipCall callSession) {
		this.presenceController.onCallStarted();
	}

	@Override
  public void onCallConnected(SipCall callSession) {
		// A call that starts and then connects reaches onCallStarted twice, once for each event.
		this.presenceController.onCallStarted();
	}

	@Override
  public void onCallEnded(SipCall callSession) {
		this.presenceController.onCallEnded();
	}

	@Override
  public void onConferenceStarted(SipConference conference) {

		this.presenceController.onCallStarted();
	}

	@Override
  public void onConferenceEnded(SipConference conference) {
    // Conference end uses the same restore path as a single call end.
    this.presenceController.onCallEnded();

  }

}
