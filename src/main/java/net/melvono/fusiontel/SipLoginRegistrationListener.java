/*
 * Acts on registration results after SIP login for SipLoginScreen. Status 200 clears the first-run
 * flag and moves to DialerActivity; 403 or any other status shows an error dialog, then closes and
 * releases the SIP manager. It relies on SipLoginClickListener having set the screen's sipManager
 * and progressDialog first. The other observer callbacks are empty.
 */
package net.melvono.fusiontel;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.voipswitch.sip.SipManager;
import com.voipswitch.sip.SipManagerObserver;

import net.melvono.fusiontel.dialer.DialerActivity;
import net.melvono.fusiontel.settings.SettingsEditor;

class SipLoginRegistrationListener implements SipManagerObserver
{

	final SipLoginScreen	sipLoginScreen;

	SipLoginRegistrationListener(SipLoginScreen sipLoginScreen)
	{
		super();
		this.sipLoginScreen = sipLoginScreen;
	}

	@Override
	public void onRegistrationResult(SipManager sipManager, int statusCode, int sipResponseCode, String sipResponseText)
	{
		Log.d("TEST", "" + statusCode);
		if (statusCode == 200)
		{
			SettingsEditor settings = VippieApplication.getInstance().getSettingsEditor();
			// settings_key_first_run is set false and committed before the screen is left.
			settings.getSetting("settings_key_first_run").setValue(false);
			settings.commit();
			// Detaching first stops later results from reaching a screen that is about to finish.
			this.sipLoginScreen.sipManager.removeListener(this.sipLoginScreen.registrationListener);
			this.sipLoginScreen.progressDialog.dismiss();
			Intent i = new Intent(this.sipLoginScreen, DialerActivity.class);
			i.putExtra("BALANCE", true);
			this.sipLoginScreen.startActivity(i);
			this.sipLoginScreen.finish();
		}
		else if (statusCode == 403)
		{
			// 403 is reported as an authentication error; the dialog's button handler is empty.
			this.sipLoginScreen.alertDialog = (new AlertDialog.Builder(this.sipLoginScreen.context)).setTitle(
					this.sipLoginScreen.getText(R.string.login_button_login))
					.setMessage(this.sipLoginScreen.getText(R.string.regstate_authentification_error))
					.setPositiveButton(android.R.string.yes, new SipLoginOkDialogListener(this)).show();
			// Teardown order: detach the listener, close the manager, let VippieApplication
			// release it, then dismiss the progress dialog.
			this.sipLoginScreen.sipManager.removeListener(this.sipLoginScreen.registrationListener);
			this.sipLoginScreen.sipManager.close();
			VippieApplication.releaseSipManager();
			this.sipLoginScreen.progressDialog.dismiss();
		}
		else
		{
			// Any status other than 200 and 403 gets the server-error message, with the same
			// teardown as 403.
			this.sipLoginScreen.alertDialog = (new AlertDialog.Builder(this.sipLoginScreen.context)).setTitle(
					this.sipLoginScreen.getText(R.string.login_button_login))
					.setMessage(this.sipLoginScreen.getText(R.string.regstate_authentification_server_error))
					.setPositiveButton(android.R.string.yes, new SipLoginErrorDialogListener(this)).show();
			this.sipLoginScreen.sipManager.removeListener(this.sipLoginScreen.registrationListener);
			this.sipLoginScreen.sipManager.close();
			VippieApplication.releaseSipManager();
			this.sipLoginScreen.progressDialog.dismiss();
		}
	}

	@Override
	public void onOpen(SipManager sipManager)
	{
	}

	@Override
	public void onReady(SipManager sipManager)
	{
	}

	@Override
	public void onClose(SipManager sipManager)
	{
	}

	@Override
	public void onRegistrationStarted(SipManager sipManager)
	{
	}
}
