package net.melvono.fusiontel;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.voipswitch.util.Logger;

public class VippieMessageHandler extends Handler
{
	/**
	 * Built without a Looper, so it binds to the looper of the thread that creates it.
	 */
	protected VippieMessageHandler()
	{
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		/*
		 * invoked by SIP register with "auto relogin" on failure
		 */
		case 1:
			Logger.debug("Register triggered by scheduled MSG_POSTPONED_REGISTER message");
			VippieApplication.register();
			break;

		/*
		 * shows message in a toast
		 */
		case 5:
			// msg.obj must be a String here, and any other type throws ClassCastException.
			String message = (String) msg.obj;
			Toast.makeText(VippieApplication.appContext, message, Toast.LENGTH_LONG).show();
			break;

		/*
		 * shows string resource, optionally formatted, in a toast
		 */
		case 6:
			int resId = msg.arg1;
			// A null obj shows the plain string. Otherwise obj is an Object[] of format arguments
			// for resId.
			Object[] variables = (Object[]) msg.obj;
			String finalMessage = null;

			if(variables != null)
				finalMessage = VippieApplication.appContext.getString(resId, variables);
			else
				finalMessage = VippieApplication.appContext.getString(resId);

			Toast.makeText(VippieApplication.appContext, finalMessage, Toast.LENGTH_LONG).show();
			break;
		}

	}
}
