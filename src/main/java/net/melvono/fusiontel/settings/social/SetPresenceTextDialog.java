/*
 * Asks for a new presence status text for one account, pre-filled with its current text. Both
 * buttons share a SetPresenceTextClickListener, which reads the field from contentView and hands
 * the result to the PresenceUpdateListener callback.
 */
package net.melvono.fusiontel.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

public class SetPresenceTextDialog extends AlertDialog {
    /**
     * Package-private so that the click listener can read the edited field from it.
     */
    View contentView;
    XmppAccount account;
    /**
     * Built with this dialog and attached to both buttons; the listener tells save from cancel by
     * the button id.
     */
    private final DialogInterface.OnClickListener buttonListener = new SetPresenceTextClickListener(this);
    PresenceUpdateListener callback;

    public SetPresenceTextDialog(Context context, XmppAccount account, PresenceUpdateListener cc) {
        super(context);
        this.account = account;
        callback = cc;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (account != null) {
            contentView = getLayoutInflater().inflate(R.layout.sh_set_presence_text_dialog, null);
            EditText presenceText = (EditText)contentView.findViewById(R.id.account_presence_status);
            presenceText.setText(account.getPresenceText());
        }
        setTitle("Set presence text");
        setView(contentView);
        setInverseBackgroundForced(true);
        setButton(AlertDialog.BUTTON1, getContext().getString(R.string.settings_key_accountdetails_save), buttonListener);
        setButton(AlertDialog.BUTTON2, getContext().getString(R.string.settings_key_accountdetails_cancel), buttonListener);
        // super.onCreate comes after setView and setButton, so the AlertDialog is built with the
        // view and buttons already in place.
        super.onCreate(savedInstanceState);
    }
}
