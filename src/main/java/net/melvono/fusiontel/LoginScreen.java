package net.melvono.fusiontel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Provisioning login: the operator's server answers the account's server and ports.
 */
public class LoginScreen extends Activity
{
	EditText loginField;
	EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		loginField = (EditText) findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		findViewById(R.id.loginButton).setOnClickListener(new LoginScreenClickListener(this));
		passwordField.setOnEditorActionListener(new LoginScreenEditorActionListener(this));
	}

	void login()
	{
	}
}
