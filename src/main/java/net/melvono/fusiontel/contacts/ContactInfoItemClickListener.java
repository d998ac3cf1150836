/*
 * Calls the number that was tapped in the contact info list. The list position indexes directly
 * into the activity contact's number list, so the list must show those numbers in the same order,
 * with no extra rows.
 */
package net.melvono.fusiontel.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.voipswitch.contacts.PhoneNumber;
import com.voipswitch.util.Uri;

class ContactInfoItemClickListener implements AdapterView.OnItemClickListener {
	
	final ContactInfoActivity activity;
	
	ContactInfoItemClickListener(final ContactInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Uri uri = ((PhoneNumber)activity.contact.getNumbers().get(position)).getUri();
		activity.callNumber(uri);
	}
}
