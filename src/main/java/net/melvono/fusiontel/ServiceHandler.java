/*
 * Runs registration work on the looper it is given; any message other than 1 or 2 is ignored.
 */
package net.melvono.fusiontel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * RegistrationScheduler's handler: message 1 registers the account, message 2 refreshes its
 * registration.
 */
class ServiceHandler extends Handler
{
	ServiceHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			VippieApplication.register();
			break;
		case 2:
			// Only refreshes an existing registration; an unregistered account is left to message
			// 1.
			if (VippieApplication.getSipManager().isRegistered())
				VippieApplication.handleSipManagerRegister();
			break;
		}
	}
}
