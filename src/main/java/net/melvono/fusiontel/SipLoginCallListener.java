package net.melvono.fusiontel;

import com.voipswitch.sip.SipUri;
import com.voipswitch.sip.SipUriStatusListener;

/**
 * Both status callbacks are empty, so URI status changes are ignored on this screen.
 */
class SipLoginCallListener implements SipUriStatusListener
{

	final SipLoginScreen	sipLoginScreen;

	SipLoginCallListener(SipLoginScreen sipLoginScreen)
	{
		super();
		this.sipLoginScreen = sipLoginScreen;
	}

	@Override
	public void onStatusChanged(SipUri sipuri, int i, String s)
	{
	}

	@Override
	public void onStatusChanged(SipUri sipuri, int i)
	{
	}
}
