/*
 * Status listener for SipLoginScreen whose two status callbacks both have empty bodies, so every
 * URI status change passed to it is ignored.
 */
package net.melvono.fusiontel;

import com.voipswitch.sip.SipUri;
import com.voipswitch.sip.SipUriStatusListener;

class SipLoginCallListener implements SipUriStatusListener
{

	final SipLoginScreen	sipLoginScreen;

	SipLoginCallListener(SipLoginScreen sipLoginScreen)
	{
		super();
		this.sipLoginScreen = sipLoginScreen;
	}

	@Override
	public void onStatusChanged(SipUri uri, int status, String text)
	{
	}

	@Override
	public void onStatusChanged(SipUri uri, int status)
	{
	}
}
