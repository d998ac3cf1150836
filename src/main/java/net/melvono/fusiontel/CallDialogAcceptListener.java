package net.melvono.fusiontel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

final class CallDialogAcceptListener implements View.OnClickListener
{

	CallDialogAcceptListener(SipUri sipuri, Context context, Dialog dialog)
	{
		uri = sipuri;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View nop)
	{
		// Accepts uri's presence subscription request and refreshes the notification. The dialog
		// closes even when the SIP response throws.
		try
		{
			VippieApplication.getSipManager().getRequestHandler().respond(uri, true);
			VippieApplication.refreshCallNotification(context);
		}
		catch (SipException e)
		{
			Logger.info(e);
		}
		dialog.dismiss();
	}

	final Dialog	dialog;
	final Context	context;
	final SipUri	uri;
}
