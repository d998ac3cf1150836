package net.melvono.fusiontel.settings.social;

import android.widget.Toast;

/**
 * Shows the given text as a long toast using the application context. It is meant to be posted to
 * the UI thread.
 */
class ToastRunnable implements Runnable {
	final AccountsActivity activity;
	final String text;
	
	ToastRunnable(AccountsActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void run() {
		Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}
}
