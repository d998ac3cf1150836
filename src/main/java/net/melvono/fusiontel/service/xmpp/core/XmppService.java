package net.melvono.fusiontel.service.xmpp.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;

/**
 * Starts the XMPP manager on create (the application has given it the database) and stops it
 * on destroy.
 */
public class XmppService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("XMPP service - started");
		PreferenceManager.getDefaultSharedPreferences(this);
		VippieApplication.getXmppManager().start();
	}

	@Override
	public void onDestroy() {
		VippieApplication.getXmppManager().stop();
		Logger.info("XMPP service - stopped");
		super.onDestroy();
	}

	/**
	 * Returns null, so clients cannot bind; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
