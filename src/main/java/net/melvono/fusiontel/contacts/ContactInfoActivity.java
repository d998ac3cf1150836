/*
 * Opens with a contact id, reads the contact from ContactsRepository and finishes at once when
 * there is none. The photo either comes straight back from loadAvatar or is left to the
 * ContactPhotoUpdater handed over with the request. The numbers are shown by
 * ContactNumbersAdapter, taps go to ContactInfoItemClickListener, and a presence broadcast only
 * redraws the list.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.voipswitch.contacts.Contact;
import com.voipswitch.contacts.PhoneNumber;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Uri;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.sip.SipManager;

/**
 * A contact's details ("contact_id"): name, photo (loaded off the UI thread) and its numbers with
 * their types; tapping a number calls it. It asks to see the presence of each SIP number not yet
 * subscribed to, and shows the subscription's state as notifications come.
 */
public class ContactInfoActivity extends Activity {

	static final String EXTRA_CONTACT_ID = "contact_id";

	Contact contact;

	/**
	 * Created with the activity on the UI thread, so its posts run there.
	 */
	final Handler handler = new Handler();

	ImageView photoView;

	private ContactPhotoUpdater photoUpdater;

	private ContactNumbersAdapter adapter;

	/** A SIP presence notification: the rows show it once the PresenceManager has it. */
	private final BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through the handler so the adapter is redrawn on the UI thread.
			handler.post(adapter::notifyDataSetChanged);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1.
		contact = ContactsRepository.getInstance().getContact(getIntent().getLongExtra(EXTRA_CONTACT_ID, -1));
		if (contact == null) {
			finish();
			// Returns before the views, the updater and the receiver are set up; onDestroy relies
			// on photoUpdater staying null in this case.
			return;
		}
		setContentView(R.layout.contact_info);
		((TextView) findViewById(R.id.contact_info_name)).setText(VippieApplication.getDisplayName(contact, ""));
		photoView = (ImageView) findViewById(R.id.contact_info_photo);
		photoUpdater = new ContactPhotoUpdater(this);
		// The updater is handed over with the request; a null result means no photo yet, so the
		// default icon is shown.
		Bitmap photo = VippieApplication.getContactManager().loadAvatar(contact, photoUpdater);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.ic_list_contact);
		}
		ListView numbers = (ListView) findViewById(R.id.contact_info_numbers);
		adapter = new ContactNumbersAdapter(this, contact.getNumbers());
		numbers.setAdapter(adapter);
		numbers.setOnItemClickListener(new ContactInfoItemClickListener(this));
		// Registered after the adapter exists, because onReceive uses it, and before subscribing,
		// so notifications for the new subscriptions are not missed.
		registerReceiver(presenceReceiver, new IntentFilter("net.melvono.fusiontel.SIP_PRESENCE"));
		for (PhoneNumber number : contact.getNumbers()) {
			// Numbers of type 1 are taken as SIP numbers and their uri is cast to SipUri. Numbers
			// already subscribed to are skipped, so reopening the screen sends no second
			// subscription.
			if (number.getType() == 1 && !VippieApplication.getInstance().getPresenceManager().isSubscribed((SipUri) number.getUri())) {
				SipManager.getInstance().subscribePresence((SipUri) number.getUri());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// photoUpdater is set only when onCreate got past the missing-contact check, the same run
		// that registered the receiver, so it also guards the unregister.
		if (photoUpdater != null) {
			photoUpdater.cancel();
			unregisterReceiver(presenceReceiver);
		}
		super.onDestroy();
	}

	void callNumber(Uri uri) {
		VippieApplication.makeCall(this, uri, 0);
	}
}
