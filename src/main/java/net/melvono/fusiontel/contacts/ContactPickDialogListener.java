/*
 * Handles a choice in the number picker dialog: the clicked index selects from the picker's URI
 * array, the activity returns that URI, and the dialog closes. Dialog items must be in the same
 * order as getUris.
 */
package net.melvono.fusiontel.contacts;

import android.content.DialogInterface;

import com.voipswitch.util.Uri;

class ContactPickDialogListener implements DialogInterface.OnClickListener {

	final ContactsActivity activity;

	final PhoneNumberPicker picker;

	ContactPickDialogListener(final ContactsActivity activity, PhoneNumberPicker picker) {
		super();
		this.activity = activity;
		this.picker = picker;
	}

	public void onClick(DialogInterface dialog, int index) {
		Uri uri = picker.getUris()[index];
		activity.returnPickedUri(uri);
		dialog.dismiss();
	}
}
