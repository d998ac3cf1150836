/*
 * Runs the login request for LoginScreen and, on success, stores the server data it returns as SIP
 * and tunnel settings. AsyncRequestTask calls createRequest to build the request and onResult with
 * the outcome, which is handed back to LoginScreen's success or failure method.
 */
package net.melvono.fusiontel;

import android.content.Context;

import net.melvono.fusiontel.request.ActivationResult;
import net.melvono.fusiontel.request.AsyncRequestTask;
import net.melvono.fusiontel.request.AuthRequest;
import net.melvono.fusiontel.request.RequestType;
import net.melvono.fusiontel.request.ResultCode;
import net.melvono.fusiontel.settings.SettingsEditor;

public class LoginTask extends AsyncRequestTask
{

	final LoginScreen	loginScreen;

	public LoginTask(LoginScreen loginScreen, boolean showProgress, Context context)
	{
		super(showProgress, context);
		this.loginScreen = loginScreen;
	}

	@Override
	public AuthRequest createRequest()
	{
		AuthRequest request = RequestType.Login;
		// Both values are trimmed, so spaces typed around the login or password are not sent; the
		// same array serves as request parameters and auth parameters.
		String[] args = new String[]
		{ this.loginScreen.loginField.getText().toString().trim(), this.loginScreen.passwordField.getText().toString().trim() };

		request.setParameters(args);
		request.setAuthParameters(args);
		return request;
	}

	@Override
	public void onResult(ActivationResult result)
	{
		if (ResultCode.OK.equals(result.getResultCode()))
		{
			// Expects at least four entries: data[0] goes to the SIP server, tunnel remote IP and
			// tunnel local id settings, data[1] to the SIP port, data[2] and data[3] to the two
			// tunnel ports; fewer entries throw.
			String[] data = result.getData();
			SettingsEditor settings = VippieApplication.getInstance().getSettingsEditor();
			settings.getSetting("settings_key_sip_server").setValue(data[0]);
			settings.getSetting("settings_key_sip_tunnel_remote_ip").setValue(data[0]);
			settings.getSetting("settings_key_sip_tunnel_local_id").setValue(data[0]);
			settings.getSetting("settings_key_sip_port").setValue(data[1]);
			settings.getSetting("settings_key_sip_tunnel_port").setValue(data[2]);
			settings.getSetting("settings_key_sip_tunnel_remote_port").setValue(data[3]);
			// One commit saves all six values before LoginScreen is told of success.
			settings.commit();
			this.loginScreen.onLoginSuccess(result);
		}
		else
		{
			this.loginScreen.onLoginFailure(result);
		}

	}
}
