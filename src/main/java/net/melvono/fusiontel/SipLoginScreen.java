package net.melvono.fusiontel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Login with the SIP account's user name and password.
 */
public class SipLoginScreen extends Activity
{
	EditText loginField;
	EditText passwordField;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		context = this;
		loginField = (EditText) findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
	}
}
