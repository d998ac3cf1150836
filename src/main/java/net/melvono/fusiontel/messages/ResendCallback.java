/*
 * resendMessage keeps the message and asks an AddressResolver to resolve the activity's contact
 * address; onAddressResolved then resends the stored body over SIP when registered and shows a
 * toast otherwise. A send that does not succeed sets status 32. In every case the date is reset to
 * now, the record is saved through the activity's repository and the list is refreshed.
 */
package net.melvono.fusiontel.messages;

import android.widget.Toast;

import java.util.Calendar;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/** 
 * When invoked it resolves the conversation address and resends the given message.
 */
class ResendCallback implements AddressResolveListener {

	private final AddressResolver resolver;
	private ContactRecord message;
	final MessagesActivity activity;
	
	ResendCallback(MessagesActivity a) {
		activity = a;
		resolver = new AddressResolver();
	}
	
	public synchronized void resendMessage(ContactRecord message) {
		// The callback reads this field, so a later call replaces the message it will act on.
		this.message = message;
		String resolved = activity.resolveFrom(activity.contactAddress);
		resolver.resolve(resolved, this);
	}
	
	@Override
	public void onAddressResolved(String value) {
		String body = message.getBody();
		
		boolean sent = false;
		
		if (VippieApplication.getRegistrationState().isRegistered()) {
			sent =  activity.sendSipMessage(body, message.getId());
			Logger.debug(String.format("SIP message resent: %b", sent));
		}
		else {
			String msg = activity.getResources().getString(R.string.regstate_default_error);
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
		
		if (!sent) {
			// mark as failed
			message.setStatus(32);
		}
		// The resend time replaces the original date, so the message moves to the end of the
		// conversation, which is read in date order.
		message.setDate(Calendar.getInstance().getTime());

		//Now need to update db
		activity.repository.updateMessage(message);
		
		activity.refreshMessages();
	}
	
	@Override
	public void onAddressUnresolved(String value) {
		Logger.error("MessagesActivity - unresolved address: " + value);
	}
}
