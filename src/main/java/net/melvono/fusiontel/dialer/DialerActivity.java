/*
 * Sets up the dial screen, then listens to several sources. The registration monitor and the
 * balance source are heard for the activity's lifetime, the calls-state holder only while the
 * screen is resumed, and the address book through a content observer. Events reach DialerHandler
 * as message codes: 3 for the address book and 5 for the balance. pendingDialog is shared by the
 * SIP-disabled prompt and the call-in-progress offer, so only one of them shows at a time.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.balance.source.BalanceListener;
import net.melvono.fusiontel.contacts.ContactsActivity;
import net.melvono.fusiontel.contacts.ContactsList;
import net.melvono.fusiontel.messages.MsgThreadsActivity;
import net.melvono.fusiontel.settings.SettingsActivity;
import net.melvono.fusiontel.settings.social.SocialHubActivity;

/**
 * The home screen: the registration and account state, the number field with the contacts it
 * matches (a tap calls the contact), the web banner and the menu to the other screens. It
 * registers the account when it isn't, and offers to go back to a call in progress.
 */
public class DialerActivity extends Activity {

    /** The number types of the contacts shown and called (PhoneNumberPicker). */
    int listMode = 1;

    /**
     * Set in a field initializer before bookObserver, which needs it to deliver onChange.
     */
    final Handler handler = new DialerHandler(this);

    ContactsList contactsList;

    NumberField numberField;

    StatusHeader statusHeader;

    View webBanner;

    Dialog pendingDialog;

    private final DialerStatusListener statusListener = new DialerStatusListener(this);

    private final DialerCallsListener callsListener = new DialerCallsListener(this);

    private final BalanceListener balanceListener = new DialerCallbackListener(this);

    /**
     * onChange is dispatched on handler's thread and only posts message 3, so the reload always
     * goes through the handler.
     */
    private final ContentObserver bookObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(3);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer);
        statusHeader = (StatusHeader) findViewById(R.id.dialer_status_header);
        // The account state shows only when the starting intent carries BALANCE as true.
        statusHeader.setAccountStateVisible(getIntent().getBooleanExtra("BALANCE", false));
        webBanner = findViewById(R.id.dialer_web_banner);
        ((WebView) webBanner).setWebViewClient(new DialerWebViewClient(this));
        contactsList = (ContactsList) findViewById(R.id.dialer_contacts);
        numberField = (NumberField) findViewById(R.id.dialer_number);
        numberField.setDialpadListener(new DialerSearchListener(this));
        // Clicks on the call button go to NumberField, which reports them to its listener as the
        // call key.
        findViewById(R.id.dialer_call).setOnClickListener(numberField);
        // With true, changes anywhere under the contacts authority count, not only changes to the
        // authority URI itself.
        getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, bookObserver);
        // The first contacts load starts here, before any change has been observed.
        refreshView();
        VippieApplication.getComponents().getRegistrationMonitor().addListener(statusListener);
        VippieApplication.getServices().getBalanceSource().addListener(balanceListener);
        // Registration is started only when the SIP manager reports that it is not registered.
        if (!VippieApplication.getSipManager().isRegistered()) {
            VippieApplication.register();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on resume and removed on pause, so the call-in-progress offer only comes while
        // this screen is in front.
        VippieApplication.sipCallsManagerStateHolder.addListener(callsListener);
    }

    @Override
    protected void onPause() {
        VippieApplication.sipCallsManagerStateHolder.removeListener(callsListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each listener added in onCreate is removed here, and so is the observer, so none of them
        // refers to the destroyed activity.
        VippieApplication.getComponents().getRegistrationMonitor().removeListener(statusListener);
        VippieApplication.getServices().getBalanceSource().removeListener(balanceListener);
        getContentResolver().unregisterContentObserver(bookObserver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dialer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_dialer_contacts:
            startActivity(new Intent(this, ContactsActivity.class));
            return true;
        case R.id.menu_dialer_messages:
            startActivity(new Intent(this, MsgThreadsActivity.class));
            return true;
        case R.id.menu_dialer_social:
            startActivity(new Intent(this, SocialHubActivity.class));
            return true;
        case R.id.menu_dialer_callback:
            startActivity(new Intent(this, CallbackActivity.class));
            return true;
        case R.id.menu_dialer_checkrate:
            startActivity(new Intent(this, CheckrateActivity.class));
            return true;
        case R.id.menu_dialer_settings:
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Items not listed above fall to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /** Loads the contacts again (message 3: the address book changed). */
    void refreshView() {
        // Starts a new thread on every call, so two changes close together start two loads.
        new ContactsLoaderThread(this).start();
    }

    /**
     * Calls the typed number. With SIP turned off, the pending dialog first offers to turn it on
     * or to call anyway.
     */
    void dialNumber() {
        String number = numberField.getNumber();
        // A number that is blank after trimming places no call and shows no dialog.
        if (number.length() == 0) {
            return;
        }
        // The prompt is built only when registration is not possible and no pending dialog is
        // showing; while a pending dialog shows, this check passes and the call goes ahead.
        if (!VippieApplication.canRegister() && !isShowing(pendingDialog)) {
            pendingDialog = new AlertDialog.Builder(this).setMessage(R.string.dialer_sip_disabled)
                    .setPositiveButton(R.string.dialer_sip_enable, new DialerConfirmListener(this))
                    .setNegativeButton(R.string.dialer_call_anyway, new DialerCancelListener(this)).show();
            return;
        }
        VippieApplication.makeCall(this, SipUri.parse(number), 0);
    }

    /** The user goes back to the call in progress. */
    void onDialogConfirmed() {
        // Cleared so that the next onActiveCalls can build its dialog again.
        pendingDialog = null;
        startActivity(new Intent(this, CallingActivity.class));
    }

    /** The account's balance, shown as its state. */
    void onBalanceChanged(String value) {
        // Passes the value to the handler as message 5, so the view changes on the handler's
        // thread rather than the listener's.
        handler.obtainMessage(5, value).sendToTarget();
    }

    /** Calls go on while the home screen shows: it offers to go back to them. */
    void onActiveCalls(Call[] calls, Call activeCall) {
        // While any pending dialog shows, the SIP prompt included, the offer is skipped.
        if (!isShowing(pendingDialog)) {
            pendingDialog = new AlertDialog.Builder(this).setMessage(R.string.dialer_call_in_progress)
                    .setPositiveButton(R.string.dialer_return_to_call, new DialerDialogListener(this)).show();
        }
    }

    private static boolean isShowing(Dialog dialog) {
        // Null-safe, so a dialog that was never built counts as not showing.
        return dialog != null && dialog.isShowing();
    }
}
