/*
 * Treats any keyboard editor action on LoginScreen as a login request: it hides the soft keyboard,
 * then calls login() without the blank-field check that LoginScreenClickListener makes.
 */
package net.melvono.fusiontel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class LoginScreenEditorActionListener implements TextView.OnEditorActionListener
{

	final LoginScreen	loginScreen;

	LoginScreenEditorActionListener(LoginScreen loginScreen)
	{
		super();
		this.loginScreen = loginScreen;
	}

	/**
	 * Login by any keyboard editor action
	 */
	@Override
	public boolean onEditorAction(TextView tw, int actionId, KeyEvent event)
	{
		InputMethodManager imm = (InputMethodManager) this.loginScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The password field's window token picks the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(this.loginScreen.passwordField.getWindowToken(), 0);
		this.loginScreen.login();
		// Returning false reports the action as not consumed.
		return false;
	}
}
