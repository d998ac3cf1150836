/*
 * Handles the SIP login button: saves the trimmed user name and password, turns SIP on, starts
 * registration and shows a progress dialog while SipLoginRegistrationListener waits for the
 * result.
 */
package net.melvono.fusiontel;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import net.melvono.fusiontel.settings.SettingsEditor;

class SipLoginClickListener implements View.OnClickListener
{

	final SipLoginScreen	sipLoginScreen;

	SipLoginClickListener(SipLoginScreen sipLoginScreen)
	{
		super();
		this.sipLoginScreen = sipLoginScreen;
	}

	@Override
	public void onClick(View v)
	{
		String login = this.sipLoginScreen.loginField.getText().toString();
		String pass = this.sipLoginScreen.passwordField.getText().toString();

		// Blank input is only logged and leaves the settings untouched.
		if ((login == null) || (login.trim().equals("")) || (pass == null) || (pass.trim().equals("")))
			Log.d("TEST", "EMpty FIELDS");
		else
		{
			SettingsEditor settings = VippieApplication.getInstance().getSettingsEditor();
			settings.getSetting("settings_key_user_name").setValue(this.sipLoginScreen.loginField.getText().toString().trim());
			settings.getSetting("settings_key_password").setValue(this.sipLoginScreen.passwordField.getText().toString().trim());
			// Credentials are committed before register() so the stored values are in place when
			// registration starts.
			settings.commit();
			try
			{
				VippieApplication.setSipEnabled(true);
				VippieApplication.register();
				// The screen keeps this manager and the progress dialog;
				// SipLoginRegistrationListener later uses both to detach itself and dismiss the
				// dialog.
				this.sipLoginScreen.sipManager = VippieApplication.getSipManager();
				this.sipLoginScreen.sipManager.addListener(this.sipLoginScreen.registrationListener);
				this.sipLoginScreen.progressDialog = new ProgressDialog(this.sipLoginScreen.context);
				this.sipLoginScreen.progressDialog.setTitle(this.sipLoginScreen.getText(R.string.login_button_login));
				this.sipLoginScreen.progressDialog.show();
			}
			catch (Exception e)
			{
				// Any failure here is only printed; if it happens before show(), no progress
				// dialog appears.
				e.printStackTrace();
			}
		}
	}
}
