/*
 * Starts a call to the number the user picks from a list dialog of a contact's numbers, then
 * closes that dialog, using the call type fixed at construction.
 */
package net.melvono.fusiontel;

import android.content.Context;
import android.content.DialogInterface;

import com.voipswitch.util.Uri;

import net.melvono.fusiontel.contacts.PhoneNumberPicker;

final class ContactSelectListener implements android.content.DialogInterface.OnClickListener
{

	ContactSelectListener(PhoneNumberPicker picker, Context context, int callType)
	{
		this.picker = picker;
		this.context = context;
		this.callType = callType;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// which is the tapped row, so the dialog's items must be in the same order as getUris();
		// an index past the array's end throws.
		Uri uri = picker.getUris()[which];
		VippieApplication.makeCall(context, uri, callType);
		dialog.dismiss();
	}

	final PhoneNumberPicker	picker;
	final Context			context;
	final int				callType;
}
