/*
 * Dialog button handler that drops the application's pending-dialog reference and opens
 * SettingsActivity from the context given at construction.
 */
package net.melvono.fusiontel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import net.melvono.fusiontel.settings.SettingsActivity;

final class OpenSettingsListener implements android.content.DialogInterface.OnClickListener
{

	OpenSettingsListener(Context context)
	{
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int whichButton)
	{
		// Cleared first, the same step ClearPendingDialogListener performs.
		VippieApplication.pendingDialog = null;
		context.startActivity(new Intent(context, SettingsActivity.class));
	}

	final Context	context;
}
