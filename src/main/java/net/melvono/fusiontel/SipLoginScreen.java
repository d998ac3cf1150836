/*
 * Login screen for the SIP account's own credentials, wired to SipLoginClickListener and
 * SipLoginRegistrationListener. Its provisioning button opens LoginScreen for a result. When that
 * returns RESULT_OK with data, the returned user name and password fill the fields and the login
 * button is clicked from code. Provisioning therefore ends in the same login path as a manual
 * entry.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.voipswitch.sip.SipManager;

/**
 * Login with the SIP account's user name and password; or with the operator's account through
 * LoginScreen, which provisions the server and hands the credentials back here.
 */
public class SipLoginScreen extends Activity
{
	/**
	 * Request code that identifies LoginScreen's answer in onActivityResult.
	 */
	static final int REQUEST_PROVISIONING = 1;

	EditText loginField;
	EditText passwordField;
	Context context;
	SipManager sipManager;
	SipLoginRegistrationListener registrationListener;
	ProgressDialog progressDialog;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		context = this;
		loginField = (EditText) findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		registrationListener = new SipLoginRegistrationListener(this);
		findViewById(R.id.loginButton).setOnClickListener(new SipLoginClickListener(this));
		findViewById(R.id.provisioningButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(SipLoginScreen.this, LoginScreen.class), REQUEST_PROVISIONING);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A LoginScreen left with Back returns RESULT_CANCELED, which leaves the fields as they
		// were.
		if (requestCode == REQUEST_PROVISIONING && resultCode == RESULT_OK && data != null)
		{
			loginField.setText(data.getStringExtra(LoginScreen.EXTRA_LOGIN));
			passwordField.setText(data.getStringExtra(LoginScreen.EXTRA_PASSWORD));
			findViewById(R.id.loginButton).performClick();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The listener is removed only when a SipManager has been stored in sipManager; otherwise
		// there is nothing to detach.
		if (sipManager != null)
			sipManager.removeListener(registrationListener);
		super.onDestroy();
	}
}
