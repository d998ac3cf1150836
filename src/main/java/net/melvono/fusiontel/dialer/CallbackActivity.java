/*
 * Screen for starting a callback between a source and a destination number through the services'
 * CallbackManager. Numbers are typed in, or picked from ContactsActivity in PICK_PHONE_NUMBER
 * mode, with request codes 1 and 2 telling the two fields apart. The bottom bar's accept button
 * disables the inputs and starts the callback with the account's username and password. The
 * end-call button hangs up, releases the manager and re-enables the inputs. A
 * CallbackStatusListener is registered with the manager in onCreate and removed in onDestroy.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.voipswitch.util.Logger;
import com.voipswitch.util.Uri;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.balance.callback.CallbackListener;
import net.melvono.fusiontel.balance.callback.CallbackManager;
import net.melvono.fusiontel.contacts.ContactsActivity;
import net.melvono.fusiontel.contacts.ContactsMode;
import net.melvono.fusiontel.settings.AppSettings;
import net.melvono.fusiontel.widget.BottomBar;
import net.melvono.fusiontel.widget.BottomBarListener;
import net.melvono.fusiontel.widget.Button;

public class CallbackActivity extends Activity implements BottomBarListener {
   
    /**
     * Ids of the bottom-bar buttons, handed to BottomBar through getBottomBarButtonIds.
     */
    private static final int[] buttonIds = 
    {
        R.id.btn_callback_accept,
        R.id.btn_callback_endcall
    };
	
   TextView statusText;
   
   private CallbackManager callbackManager;
   private EditText        sourceNumber;
   private EditText        destinationNumber;
   private Button          sourceButton;
   private Button          destinationButton;
   private Spinner         connectionTypeSpinner;
   private BottomBar       bottomBar;
   
   private Button          acceptButton;
   private Button          endCallButton;
   
   Handler handler = new CallbackHandler(this);
   
   private CallbackListener callbackListener = new CallbackStatusListener(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       callbackManager = VippieApplication.getServices().getCallbackManager();
       
       // With no callback manager the screen cannot work, so it closes before inflating anything;
       // the null check in onDestroy covers this path.
       if (callbackManager == null) {
           finish();
           return;
       }
       
       setContentView(R.layout.callback);
       setTitle(R.string.callback_title);
       

       statusText = (TextView) findViewById(R.id.callback_status_text);
       sourceNumber = (EditText) findViewById(R.id.callback_edit_number_src);
       destinationNumber = (EditText) findViewById(R.id.callback_edit_number_dst);
       sourceButton = (Button) findViewById(R.id.callback_btn_number_src);
       destinationButton = (Button) findViewById(R.id.callback_btn_number_dst);
       connectionTypeSpinner = (Spinner) findViewById(R.id.callback_type_select);
       
       
       ArrayAdapter<CharSequence> connectionTypesAdapter = ArrayAdapter.createFromResource(
               this, R.array.callback_connection_type_array, android.R.layout.simple_spinner_item);
       connectionTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       connectionTypeSpinner.setAdapter(connectionTypesAdapter);
       
       bottomBar = (BottomBar) findViewById(R.id.callback_bottom_bar);
       bottomBar.setEventHandler(this);
       
       sourceButton.setOnClickListener(new PickSourceListener(this));
       destinationButton.setOnClickListener(new PickDestinationListener(this));
       
       callbackManager.addListener(callbackListener);
   }
   
   @Override
   protected void onDestroy() {
       super.onDestroy();
       
       if ( callbackManager != null ) {

           
           // An active callback is hung up and released before the screen goes, with the same 100
           // ms pause between the two steps as in endCall.
           if (callbackManager.isActive() ) {
               callbackManager.hangup();
               try {
                   Thread.sleep(100);
               } catch (InterruptedException e) {
                   Logger.error(e);
               }
               callbackManager.release();
           }
           
           // Remove listener and callbackManager
           callbackManager.removeListener(callbackListener);
           callbackManager = null;
           
       }

   }
   
   

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       
       boolean eventConsumed = false;
       
       switch(keyCode) {
           case KeyEvent.KEYCODE_CALL:
               // The hardware call key acts as the accept button only while that button is
               // enabled, but the key is consumed either way.
               if (acceptButton.isEnabled()) {
                   acceptButton.performClick();
               }
               eventConsumed = true;
               break;
           default:
               eventConsumed = super.onKeyDown(keyCode, event);
               break;
               
       }
       
       return eventConsumed;
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
       if (resultCode == RESULT_OK) {
       	
           switch(requestCode) {
               // Request codes match those passed to pickContact: 1 fills the source field and 2
               // the destination. Other codes, or a cancelled pick, fall through to the default
               // handling.
               case 1:
                   setNumberFromResult(sourceNumber, data);
                   return;
                   
               case 2:
                   setNumberFromResult(destinationNumber, data);
                   return;
                   
           }
           
       }
       
       super.onActivityResult(requestCode, resultCode, data);
   }
   
   void pickContact(int requestCode) {
       
       Intent contactSelectionIntent = new Intent(CallbackActivity.this, ContactsActivity.class);
       ContactsActivity.setMode(ContactsMode.PICK_PHONE_NUMBER, contactSelectionIntent);
       startActivityForResult(contactSelectionIntent, requestCode);
       
   }
   
   private void setNumberFromResult(EditText numberField, Intent data) {
       // The picked number is read from the "uri" extra; a missing extra leaves the field
       // unchanged and logs a warning.
       Uri uri = (Uri)data.getParcelableExtra("uri");
       if (uri != null) { 
            numberField.setText(uri.getNumber());
       }
       else
       {
           Logger.warn("No contact in activity result!");
       }
   }
   
   private void hideKeyboard(EditText editText) {
       
       InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
       
   }

	@Override
	public void initBottomBar(BottomBar bottomBar) {
		// The buttons live inside the bottom bar's own layout, so they are looked up there;
		// onKeyDown and setControlsEnabled rely on these fields being set by this callback.
		acceptButton = (Button) bottomBar.findViewById(R.id.btn_callback_accept);
        endCallButton = (Button) bottomBar.findViewById(R.id.btn_callback_endcall);
        // Set buttons state
        endCallButton.setEnabled(false);
	}

	@Override
	public void onBottomButtonClick(Button btn) {
		switch (btn.getId()) {
		
		case R.id.btn_callback_accept:  
			startCallback();
		break;
		
		case R.id.btn_callback_endcall: 
			endCall();
		break;
		
		}
	}
	
	@Override
	public int getBottomBarLayout() {
		return R.layout.bottom_bar_callback;
	}

	@Override
	public int[] getBottomBarButtonIds() {
		return buttonIds;
	}
	
	private void startCallback() {

        // Disabling the controls also enables end-call and hides the keyboard for both number
        // fields.
        setControlsEnabled(false); 
        
	    setStatusText(R.string.callback_status_connecting);
	    
	    // Removes dashes only, so "555-0100" becomes "5550100".
	    String srcNumber = stripDashes(sourceNumber.getText().toString());
	    String dstNumber = stripDashes(destinationNumber.getText().toString());
	    
	    AppSettings settings = VippieApplication.getSettings();
	    
	    String username = settings.getUserName();
	    String password = settings.getPassword();
	    
	    // Spinner positions are 0-based but the connection type is 1-based: the first entry of
	    // callback_connection_type_array gives 1.
	    int connectionType = connectionTypeSpinner.getSelectedItemPosition() + 1;
	    
	    callbackManager.start(username, password, srcNumber, dstNumber, connectionType);
	    
	}
	
	private void endCall() {

	    setControlsEnabled(true);

	    // null can only match the String overload, since an int cannot be null, so this clears the
	    // status line.
	    setStatusText(null);
        
	    
	    // Hangup gets 100 ms on the UI thread before release, and release still runs if the sleep
	    // is interrupted.
	    callbackManager.hangup();
	    
	    try {
	        Thread.sleep(100);
	    } catch (InterruptedException e) {
	        Logger.error(e);
	    }
	    
	    callbackManager.release();
	    
	    
    }
	
	private void setStatusText(String status) {
	   statusText.setText(status);
	}

   void setStatusText(int resId) {
       statusText.setText(resId);
   }

   /**
    * Accept and end-call always take opposite states, so exactly one of them is enabled.
    */
   void setControlsEnabled(boolean enabled) {
       
       acceptButton.setEnabled(enabled);
       endCallButton.setEnabled(!enabled);
       if (!enabled) {
           hideKeyboard(sourceNumber);
           hideKeyboard(destinationNumber);
       }
       sourceButton.setEnabled(enabled);
       destinationButton.setEnabled(enabled);
       connectionTypeSpinner.setEnabled(enabled);
       sourceNumber.setEnabled(enabled);
       destinationNumber.setEnabled(enabled);
       
   }
   
   /**
    * Only '-' is removed; spaces, parentheses and other characters stay.
    */
   public static String stripDashes(String number) {

       return number.replaceAll("-", "");
       
   }

}
