/*
 * Handles the edit dialog's buttons. The positive button reads the form into the dialog's account
 * and reports it to the dialog's callback as edited or added.
 */
package net.melvono.fusiontel.settings.social;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	
	final AccountEditDialog dialog;
	
	ConfirmDialogListener(AccountEditDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (this.dialog.buttonListener != null) {
				// Any exception from readFields or from the callback goes to onAccountError
				// instead of being reported as an add or an edit.
				try {
					this.dialog.readFields();
					if (this.dialog.existingAccount) {
						this.dialog.callback
								.onAccountEdited(this.dialog.account);
					} else {
						this.dialog.callback.onAccountAdded(this.dialog.account);
					}
				} catch (Exception error) {
					this.dialog.callback.onAccountError(this.dialog.account, error);
				}
			}
		}
	}
}
