/*
 * Collects an operator account's user name and password, runs LoginTask, and on success returns
 * both, trimmed, to the screen that started it as a RESULT_OK intent. On failure the screen stays
 * open and explains the failure in an alert. onLoginSuccess reads the fields again, so they must
 * still hold the typed values when the task answers.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.ResultCode;

/**
 * Provisioning login: the operator's server answers the account's server and ports (LoginTask
 * writes them); the user and password then go back to SipLoginScreen, which registers with them.
 */
public class LoginScreen extends Activity
{
	/**
	 * Extra keys shared with SipLoginScreen, which reads the returned intent under these same
	 * names.
	 */
	static final String EXTRA_LOGIN = "login";
	static final String EXTRA_PASSWORD = "password";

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
		// The shared login_screen layout's provisioning button would open this same screen again,
		// so it is hidden here.
		findViewById(R.id.provisioningButton).setVisibility(View.GONE);
	}

	void login()
	{
		new LoginTask(this, true, this).execute();
	}

	void onLoginSuccess(ActivationResult result)
	{
		Intent credentials = new Intent();
		// Trimmed so that spaces typed around the credentials do not reach SipLoginScreen's
		// fields.
		credentials.putExtra(EXTRA_LOGIN, loginField.getText().toString().trim());
		credentials.putExtra(EXTRA_PASSWORD, passwordField.getText().toString().trim());
		setResult(RESULT_OK, credentials);
		finish();
	}

	void onLoginFailure(ActivationResult result)
	{
		// Only AUTH_FAIL is reported as wrong credentials; every other result code gets the
		// server-error message.
		int message = ResultCode.AUTH_FAIL.equals(result.getResultCode()) ? R.string.regstate_authentification_error
				: R.string.regstate_authentification_server_error;
		new AlertDialog.Builder(this).setTitle(R.string.login_button_login).setMessage(message)
				.setPositiveButton(android.R.string.yes, null).show();
	}
}
