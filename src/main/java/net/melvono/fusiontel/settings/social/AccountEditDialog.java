/*
 * Shows an editable form for one XMPP account, using the layout its account type names, and
 * pre-fills it from the account in onCreate. Save and cancel both go to one ConfirmDialogListener
 * that holds this dialog. readFields copies the widgets back into the same account object and
 * returns it. Apart from the presence text and presence spinner, each field is read or written
 * only when the inflated layout contains it, so one dialog serves layouts of different account
 * types.
 */
package net.melvono.fusiontel.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;

public class AccountEditDialog extends AlertDialog {
    /**
     * Inflated in onCreate only when an account is given; populateFields and readFields both look
     * up their widgets in it.
     */
    private View contentView;
    XmppAccount account;
    /**
     * Created with this dialog and attached to both buttons in onCreate.
     */
    final DialogInterface.OnClickListener buttonListener = 
        new ConfirmDialogListener(this);
    /**
     * Defaults to false; the three-argument constructor keeps that value.
     */
    boolean existingAccount = false;
    AccountCallback callback;

    public AccountEditDialog(Context context, XmppAccount account,
        boolean existingAccount, AccountCallback cc) {
        super(context);
        this.account = account;
        this.existingAccount = existingAccount;
        callback = cc;
    }

    /**
     * Shorthand for a dialog with existingAccount set to false.
     */
    public AccountEditDialog(Context context, XmppAccount account, AccountCallback cc) {
        this(context, account, false, cc);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title falls back in order: the account name if set, the type's label when the login
        // is the empty string, otherwise the login. For example, with no name and login "" the
        // label is shown.
        if (account != null) {
            contentView = getLayoutInflater().inflate(
                account.getAccountType().getLayoutId(), null);
            if (account.getName() != null) {
                setTitle(account.getName());
            } else if ("".equals(account.getLogin())) {
                setTitle(account.getAccountType().getLabelRes());
            } else {
                setTitle(account.getLogin());
            }
            // Runs only after contentView is inflated, since every widget lookup goes through it.
            populateFields();
        }
        setView(contentView);
        setInverseBackgroundForced(true);
        // BUTTON1 and BUTTON2 are the positive and negative button slots, used here for save and
        // cancel.
        setButton(AlertDialog.BUTTON1, getContext().getString(
            R.string.settings_key_accountdetails_save), buttonListener);
        setButton(AlertDialog.BUTTON2, getContext().getString(
            R.string.settings_key_accountdetails_cancel), buttonListener);
        // super.onCreate comes last, after setView and setButton, so AlertDialog builds its layout
        // with the view and buttons already set.
        super.onCreate(savedInstanceState);
    }

    private void populateFields() {
        // The presence text and presence spinner are looked up without null checks, so each
        // account layout needs both ids; the other fields are skipped when absent.
        EditText presenceText = 
            (EditText)contentView.findViewById(R.id.account_presence_status);
        presenceText.setText(account.getPresenceText());
        int i = presenceIndex(account.getPresence());
        Spinner presence = 
            (Spinner)contentView.findViewById(R.id.account_presence);
        presence.setSelection(i);
        EditText login = 
            (EditText)contentView.findViewById(R.id.account_username);
        if (login != null) {
            login.setText(account.getLogin());
        }
        EditText password = 
            (EditText)contentView.findViewById(R.id.account_password);
        if (password != null) {
            password.setText(account.getPassword());
        }
        EditText host = (EditText)contentView.findViewById(R.id.account_host);
        if (host != null) {
            host.setText(account.getHost());
        }
        EditText port = (EditText)contentView.findViewById(R.id.account_port);
        // A port of zero or less leaves the field empty instead of showing the number.
        if (port != null && account.getPort() > 0) {
            port.setText(Integer.toString(account.getPort()));
        }
        CheckBox ssl = (CheckBox)contentView.findViewById(R.id.account_ssl);
        if (ssl != null) {
            ssl.setChecked(account.isSslEnabled());
        }
        EditText serviceName = 
            (EditText)contentView.findViewById(R.id.account_service);
        if (serviceName != null) {
            serviceName.setText(account.getServiceName());
        }
    }

    /**
     * Maps a stored presence value to a spinner position by comparing it as a string with each
     * entry of the type's values array. The first match wins, and no match gives position 0. For
     * example, with entries {"3","5"} and presence 5 the result is 1.
     */
    private int presenceIndex(int i) {
        int result = 0;
        Resources resources = getContext().getResources();
        String[] values = resources.getStringArray(presenceValues());
        for (int j = 0; j < values.length; j++) {
            if (values[j].equals(String.valueOf(i))) {
                result = j;
                break;
            }
        }
        return result;
    }

    /** The presence values of the account's type, parallel to its spinner's entries. */
    private int presenceValues() {
        // One account type has its own presence value list; all other types share the common one.
        return account.getAccountType() == AccountType.FACEBOOK ? R.array.xmpp_presence_values_fb
            : R.array.xmpp_presence_values;
    }

    /**
     * Writes every widget back into the account passed to the constructor and returns that same
     * object. The spinner's selected position indexes the values array, and that string is parsed
     * as the presence integer, the reverse of presenceIndex.
     */
    final XmppAccount readFields() {
        EditText presenceTextField = 
            (EditText)contentView.findViewById(R.id.account_presence_status);
        account.setPresenceText(presenceTextField.getText().toString());
        Spinner presenceType = 
            (Spinner)contentView.findViewById(R.id.account_presence);
        String[] values = getContext().getResources().getStringArray(
            presenceValues());
        int type = Integer.valueOf(values[presenceType.getSelectedItemPosition()]).intValue();
        account.setPresence(type);
        EditText login = 
            (EditText)contentView.findViewById(R.id.account_username);
        if (login != null) {
            account.setLogin(login.getText().toString());
        }
        EditText pwd = 
            (EditText)contentView.findViewById(R.id.account_password);
        if (pwd != null) {
            account.setPassword(pwd.getText().toString());
        }
        EditText host = (EditText)contentView.findViewById(R.id.account_host);
        if (host != null) {
            account.setHost(host.getText().toString());
        }
        EditText port = (EditText)contentView.findViewById(R.id.account_port);
        // When present, the port field must hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise, including for an empty field.
        if (port != null) {
            account.setPort(Integer.parseInt(port.getText().toString()));
        }
        EditText serviceName = 
            (EditText)contentView.findViewById(R.id.account_service);
        if (serviceName != null) {
            account.setServiceName(serviceName.getText().toString());
        }
        CheckBox ssl = (CheckBox)contentView.findViewById(R.id.account_ssl);
        if (ssl != null) {
            account.setSslEnabled(ssl.isChecked());
        }
        return account;
    }
}
