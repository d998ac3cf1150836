/*
 * Routes the launch: a first run goes to SipLoginScreen, any later run to DialerActivity. Main
 * then finishes, so Back never returns to this screen, which shows nothing.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.melvono.fusiontel.dialer.DialerActivity;

/**
 * The launcher: opens the login screen on a first run, the home screen otherwise.
 */
public class Main extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Class<?> next = VippieApplication.getSettings().isFirstRun() ? SipLoginScreen.class : DialerActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
