/*
 * Button handler for the server-error dialog of SIP login; its click does nothing, leaving only
 * the dialog's own dismissal.
 */
package net.melvono.fusiontel;

import android.content.DialogInterface;

class SipLoginErrorDialogListener implements android.content.DialogInterface.OnClickListener
{

	final SipLoginRegistrationListener	registrationListener;

	SipLoginErrorDialogListener(SipLoginRegistrationListener sipLoginRegistrationListener)
	{
		super();
		this.registrationListener = sipLoginRegistrationListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
