/*
 * Wires a recipient number field and a pick-contact button inside an activity's layout. The button
 * starts ContactsActivity in phone-number pick mode and passes the number-type filter. The owner
 * must forward onActivityResult here; a successful result for request 10001 writes the picked
 * URI's user name into the field. setVisible shows or hides the whole panel.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.voipswitch.util.Logger;
import com.voipswitch.util.Uri;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.widget.Button;

public class RecipientInputPanel implements View.OnClickListener {

	private EditText recipientField;
	
	private Button pickButton;
	
	private Activity activity;
	
	/**
	 * The default Integer.MAX_VALUE sets every bit, so all PhoneNumberPicker type groups are
	 * admitted. With 0, no filter extra is sent.
	 */
	private int filterTypes = Integer.MAX_VALUE;
	
	private View panelView;
	
	/**
	 * Uses the default contact input panel view.
	 */
	public RecipientInputPanel(Activity owner) {
		this(owner, R.id.contact_input_panel);
	}
	
	/**
	 * 
	 * @param owner
	 * @param panelViewId - Root view that contains the recipient panel.
	 */
	public RecipientInputPanel(Activity owner, int panelViewId) {
		this.activity = owner;
		// A missing panel view throws IllegalArgumentException.
		this.panelView = activity.findViewById(panelViewId);
		
		if (panelView == null) {
			throw new IllegalArgumentException("Panel view with specified id not defined!");
		}
		
		// The field and button are looked up on the whole activity, not inside panelView, so their
		// ids must be unique in that activity's layout.
		recipientField = (EditText)this.activity.findViewById(R.id.edt_recipient_number);		
		pickButton = (Button)this.activity.findViewById(R.id.btn_pick_contact);
		pickButton.setOnClickListener(this);
	}
	
	public void setHint(int resId) {
		this.recipientField.setHint(resId);
	}
	
	/**
	 * Returns true only for request 10001 with RESULT_OK. Cancelled picks and other request codes
	 * return false, leaving them to the owner.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent){
		boolean handled = false;
		
		switch (requestCode) {
		case 10001:
			if (resultCode == Activity.RESULT_OK) {
				handlePickedUri(intent);
				handled = true;			
			}
			break;
		}		
		
		return handled;
	}
	
	public EditText getNumberField() {
		return recipientField;
	}
	
	public void setVisible(boolean visible) {
		panelView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}	
	
	private void handlePickedUri(Intent intent) {
		// If the "uri" extra is missing, an error is logged and the field is left unchanged.
		Uri uri = intent.getParcelableExtra("uri");
		if (uri != null) {
			recipientField.setText(uri.getUserName());
		} else {
			Logger.error("No uri in activity result!");
		}
	}

	public void onClick(View v) {
		if (v == pickButton) {
			launchPicker();
		}
	}
	
	private void launchPicker() {
		Intent intent = new Intent(activity, ContactsActivity.class);
		ContactsActivity.setMode(ContactsMode.PICK_PHONE_NUMBER, intent);
		// With filterTypes 0, the contact_number_types_filter extra is left out of the intent.
		if (filterTypes != 0) {
			intent.putExtra("contact_number_types_filter", filterTypes);
		}
		// This request code must stay equal to the one onActivityResult checks.
		activity.startActivityForResult(intent, 10001);		
	}
	
	public void setFilterTypes(int types) {
		filterTypes = types;
	}
}
