/*
 * Handles the login button: reads both fields of LoginScreen and starts its login only when each
 * holds text other than whitespace.
 */
package net.melvono.fusiontel;

import android.util.Log;
import android.view.View;

class LoginScreenClickListener implements View.OnClickListener
{

	final LoginScreen	loginScreen;

	LoginScreenClickListener(LoginScreen loginScreen)
	{
		super();
		this.loginScreen = loginScreen;
	}

	@Override
	public void onClick(View v)
	{
		String login = this.loginScreen.loginField.getText().toString();
		String pass = this.loginScreen.passwordField.getText().toString();

		// An empty or blank login or password is only logged; nothing is shown to the user and
		// login() is not called.
		if ((login == null) || (login.trim().equals("")) || (pass == null) || (pass.trim().equals("")))
			Log.d("TEST", "EMpty FIELDS");
		else
		{
			this.loginScreen.login();
		}

	}
}
