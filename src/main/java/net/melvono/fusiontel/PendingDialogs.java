/*
 * Tracks which activity is resumed, as registered lifecycle callbacks, and uses it as the parent
 * for dialogs raised by code that has no screen of its own. front is a single static slot that
 * onActivityResumed sets. onActivityPaused clears it only if the pausing activity is still the one
 * recorded, so a pause arriving after the next activity's resume cannot erase the new one. Both
 * show methods give up silently when no activity is in front.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

/**
 * Keeps the activity in front, and shows over it the dialogs that come from outside any screen:
 * another user's presence subscription request (accept or decline), and the pending dialog that
 * sends the user to the settings.
 */
public class PendingDialogs implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Read by the static show methods; null between a pause and the next resume.
	 */
	private static Activity front;

	/** One for the application: no activity is in front yet. */
	PendingDialogs()
	{
		front = null;
	}

	/** Asks the user whether uri may see this user's presence; the answer goes back over SIP. */
	public static void showSubscriptionRequest(SipUri uri)
	{
		// Read once into a local so the null check and the dialog both use the same activity, even
		// if front changes meanwhile.
		Activity activity = front;
		if (activity == null)
		{
			// A request that arrives while no screen is resumed is only logged; it is not queued,
			// so no answer is ever sent for it.
			Logger.warn("Presence subscription request from " + uri + " with no screen to ask on");
			return;
		}
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.presence_request_title);
		dialog.setContentView(R.layout.presence_request);
		((TextView) dialog.findViewById(R.id.requestText)).setText(activity.getString(R.string.presence_request_text, uri.getBareJid()));
		dialog.findViewById(R.id.acceptButton).setOnClickListener(new CallDialogAcceptListener(uri, activity, dialog));
		dialog.findViewById(R.id.declineButton).setOnClickListener(new CallDialogDeclineListener(uri, activity, dialog));
		dialog.show();
	}

	/** Shows message as the pending dialog, with a button to the settings screen. */
	static void showSettingsRequest(int message)
	{
		Activity activity = front;
		// At most one pending dialog: while VippieApplication.pendingDialog is set, later requests
		// are dropped rather than queued.
		if (activity == null || VippieApplication.pendingDialog != null)
			return;
		VippieApplication.pendingDialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.settings_title, new OpenSettingsListener(activity))
				.setNegativeButton(android.R.string.cancel, new ClearPendingDialogListener()).show();
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		front = activity;
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		// Checked by identity, so a late pause from a screen already replaced leaves the newer
		// front in place.
		if (front == activity)
			front = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
