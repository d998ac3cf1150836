/*
 * Applies the text typed into a SetPresenceTextDialog when its first button is pressed. It builds
 * a presence that keeps the account's current presence value with the new text and passes it to
 * the dialog's callback.
 */
package net.melvono.fusiontel.settings.social;

import android.content.DialogInterface;
import android.widget.EditText;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

class SetPresenceTextClickListener implements DialogInterface.OnClickListener {
    final SetPresenceTextDialog dialog;
    SetPresenceTextClickListener(SetPresenceTextDialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Other buttons such as cancel do nothing here; AlertDialog still closes after the click.
        if (which == DialogInterface.BUTTON1) {
            EditText presenceTextField = (EditText)dialog.contentView.findViewById(R.id.account_presence_status);
            String presenceText = presenceTextField.getText().toString();
            // Without a callback the text is read but not passed anywhere.
            if (dialog.callback != null) {
                XmppPresence p = new XmppPresence(dialog.account.getJid(), dialog.account.getPresence(), presenceText);
                dialog.callback.onPresenceChanged(dialog.account, p);
            }
        }
    }
}
