package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.voipswitch.contacts.Contact;
import com.voipswitch.util.Uri;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/**
 * A contact's details ("contact_id"): name, photo (loaded off the UI thread) and its numbers with
 * their types; tapping a number calls it.
 */
public class ContactInfoActivity extends Activity {

	static final String EXTRA_CONTACT_ID = "contact_id";

	Contact contact;

	final Handler handler = new Handler();

	ImageView photoView;

	private ContactPhotoUpdater photoUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contact = ContactsRepository.getInstance().getContact(getIntent().getLongExtra(EXTRA_CONTACT_ID, -1));
		if (contact == null) {
			finish();
			return;
		}
		setContentView(R.layout.contact_info);
		((TextView) findViewById(R.id.contact_info_name)).setText(VippieApplication.getDisplayName(contact, ""));
		photoView = (ImageView) findViewById(R.id.contact_info_photo);
		photoUpdater = new ContactPhotoUpdater(this);
		Bitmap photo = VippieApplication.getContactManager().loadAvatar(contact, photoUpdater);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.ic_list_contact);
		}
		ListView numbers = (ListView) findViewById(R.id.contact_info_numbers);
		numbers.setAdapter(new ContactNumbersAdapter(this, contact.getNumbers()));
		numbers.setOnItemClickListener(new ContactInfoItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		if (photoUpdater != null) {
			photoUpdater.cancel();
		}
		super.onDestroy();
	}

	void callNumber(Uri uri) {
		VippieApplication.makeCall(this, uri, 0);
	}
}
