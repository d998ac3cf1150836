/*
 * Resets VippieApplication.pendingDialog to null whenever the dialog button it is attached to is
 * clicked.
 */
package net.melvono.fusiontel;

import android.content.DialogInterface;

final class ClearPendingDialogListener implements android.content.DialogInterface.OnClickListener
{

	public void onClick(DialogInterface d, int i)
	{
		VippieApplication.pendingDialog = null;
	}
}
