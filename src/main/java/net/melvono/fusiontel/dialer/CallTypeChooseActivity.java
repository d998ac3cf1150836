/*
 * Lets the user choose how to call the number from the EXTRA_NUMBER extra. Position 0 places a
 * VoIP call through a parsed SipUri; position 1 dials the configured call-through number natively
 * with the target appended. The title shows the contact's display name, or fixed labels for the
 * two numbers tested in onCreate. The activity finishes as soon as it stops.
 */
package net.melvono.fusiontel.dialer;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.voipswitch.contacts.Contact;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.settings.SettingsManagerImpl;

/**
 *   Call mode dialog: choose between a VoIP call and a call-through call.
 */
public class CallTypeChooseActivity extends ListActivity {
    
    private String number;
    private TextView   title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        number = getIntent().getStringExtra("EXTRA_NUMBER");

        
        // Without a number there is nothing to offer, so the activity closes before inflating its
        // layout.
        if (number == null) { 
            finish();
            return;
        }
        
        // Removes any "sip:" prefix, so "sip:4412345" becomes "4412345" for the contact lookup and
        // for both call paths.
        number = number.replace("sip:", "");
        setContentView(R.layout.native_callmode_dialog);
        

        title = (TextView)findViewById(R.id.dialog_title);
        Contact contact = VippieApplication.getContactManager().findByNumber(number, false);
        
        if(number.equals("181"))
        {
            this.title.setText("CSR");
        }
        else if(number.equals("123"))
        {
            this.title.setText("Top up");
        }
        else
        {
            title.setText(VippieApplication.getDisplayName(contact, number));          

        }
        
        setListAdapter(createOptionsAdapter());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }
    
    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {

        // Positions follow the item order in createOptionsAdapter; any other position does
        // nothing.
        switch (position) {
        case 0:
            callVoip(); break;
        case 1:
            callThroughNumber(); break;
        }
    
    }
    
    
    private void callVoip() {
        SipUri sipUri = SipUri.parse(number);
        VippieApplication.setOutgoingCall(true);
        VippieApplication.makeCall(this, sipUri, 1);
        sipUri.release();        
    }
    
    private void callThroughNumber() {
        number = number.replace("sip:", "");
        String callthruNumber = SettingsManagerImpl.getInstance().getCallthruNumber();
        Logger.info("Callthrunumber: " + callthruNumber);
        // A null or empty call-through number means call-through is not configured, so a toast is
        // shown and nothing is dialled.
        if ((callthruNumber == null) || (callthruNumber.equals(""))) {
            Context context = getApplicationContext();
            Toast.makeText(context, context.getString(R.string.error_configure_call_thru), Toast.LENGTH_LONG).show();

            return;
        }
              
        VippieApplication.storeCallthruNumber(callthruNumber);
        // The dial string is the call-through number, three commas, then the target, e.g.
        // "5550100,,,4412345"; commas are dialler pause characters, so the target digits are sent
        // after a delay.
        VippieApplication.dialNative(String.format("%s,,,%s", callthruNumber, number));
    }
    
    private ListAdapter createOptionsAdapter() {
       String[] items = {
               getString(R.string.call_voip),
               getString(R.string.call_thru)              
       };
       return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
    }
    

}
