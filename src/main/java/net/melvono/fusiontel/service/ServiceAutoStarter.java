/*
 * Starts the SIP service when auto-start is enabled, an account is configured and registration is
 * allowed, after marking the registration as boot-triggered. Otherwise it only logs. The intent's
 * action is never checked, so any broadcast delivered here has this effect.
 */
package net.melvono.fusiontel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.melvono.fusiontel.VippieApplication;
import com.voipswitch.util.Logger;

public class ServiceAutoStarter extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.info("ServiceAutoStarter.onReceive()");
		if (VippieApplication.getSettings().isServiceAutoStart() && VippieApplication.isAccountConfigured() && VippieApplication.canRegister()) {
			Logger.info("Register triggered after phone boot");
			VippieApplication.setBootRegistration(true);

			VippieApplication.startSipService();
		} else {
			Logger.info("ServiceAutoStarter - Service service start skipped");
		}
	}
}
