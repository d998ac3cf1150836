/*
 * Ties the contacts screen together. onCreate reads the mode and the number types, then
 * loadContacts starts a ContactsLoader that calls addContacts back on its own thread. Filter edits
 * go straight to ContactsList, which re-filters the rows it holds. The package-private helpers
 * below serve the handlers built with this activity, and the address-book observer runs
 * loadContacts again for each change until onDestroy stops both.
 */
package net.melvono.fusiontel.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.voipswitch.contacts.Contact;
import com.voipswitch.util.Uri;

import java.util.ArrayList;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.messages.MessagesActivity;

/**
 * The contacts screen: the address book's contacts with numbers of the wanted types
 * ("contact_number_types_filter", phone numbers by default), a filter field, details and a
 * long-press menu; in PICK_PHONE_NUMBER mode a tap returns the chosen number as the "uri" extra.
 * The list is loaded again when the address book changes.
 */
public class ContactsActivity extends Activity implements ContactSource, TextWatcher {

	private static final String EXTRA_MODE = "contacts_mode";

	/**
	 * BROWSE unless the intent says otherwise (see setMode).
	 */
	ContactsMode mode;

	/**
	 * Number-types filter; 1 unless the intent's "contact_number_types_filter" extra gives
	 * another.
	 */
	int numberFilter;

	Bitmap defaultPhoto;

	ContactsList contactsList;

	ContactRow[] rows;

	/**
	 * Hands out the rows in addContacts; it lives as long as the activity, so each reload goes
	 * through the same bin.
	 */
	final RecycleBin recycleBin = new RecycleBin();

	String filter;

	/**
	 * bookObserver is bound to this handler, so address-book changes are delivered through it.
	 */
	final Handler handler = new ContactsHandler(this);

	private final ContactListHandler listHandler = new ContactListHandler(this);

	private EditText filterField;

	private ContactsLoader loader;

	/**
	 * Each change reloads the whole list; onCreate registers with descendants included, so any
	 * change under the contacts authority counts.
	 */
	private final ContentObserver bookObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			loadContacts();
		}
	};

	public static void setMode(ContactsMode mode, Intent intent) {
		// The mode goes in as a Serializable extra and is read back in onCreate.
		intent.putExtra(EXTRA_MODE, mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_screen);
		mode = (ContactsMode) getIntent().getSerializableExtra(EXTRA_MODE);
		mode = mode == null ? ContactsMode.BROWSE : mode;
		numberFilter = getIntent().getIntExtra("contact_number_types_filter", 1);
		defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_contact);
		contactsList = (ContactsList) findViewById(R.id.contacts_list);
		filterField = (EditText) findViewById(R.id.contacts_filter);
		filterField.addTextChangedListener(this);
		// Registered before the first load, so a change during that load starts another one.
		getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, bookObserver);
		loadContacts();
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(bookObserver);
		// The observer is removed first, so no change can start a new loader after this one is
		// destroyed; onCreate's loadContacts has always set loader by now.
		loader.destroy();
		super.onDestroy();
	}

	private void loadContacts() {
		// Message 2 goes out before the new loader starts, so the handler sees it ahead of
		// anything the loader sends.
		handler.sendEmptyMessage(2);
		// The previous loader, if any, is passed to the new one.
		loader = new ContactsLoader(handler, numberFilter, new ContactSource[] { this }, loader);
		loader.start();
	}

	/** On the loader thread: the rows of the contacts with numbers of the types, photos loaded. */
	public void addContacts(ArrayList<ContactRow> list, int types) {
		// Runs on the loader thread, so everything called here must work off the UI thread.
		for (Contact contact : VippieApplication.getContactBook().getContacts()) {
			// Contacts with no number of the wanted types never get a row.
			if (PhoneNumberPicker.countMatches(contact, types) > 0) {
				// The returned photo is not used here; the call is made on the loader thread,
				// ahead of drawing.
				VippieApplication.getContactManager().getPhoto(contact, null);
				list.add(recycleBin.obtainRow(contact, listHandler));
			}
		}
	}

	void setLoading(boolean loading) {
		// null hides the message line.
		contactsList.setMessage(loading ? getString(R.string.contacts_loading) : null);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Every edit re-filters all rows at once; an empty text shows them all.
		filter = s.toString();
		contactsList.setFilter(filter);
	}

	void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(filterField.getWindowToken(), 0);
	}

	void showDetails(Contact contact) {
		startActivity(new Intent(this, ContactInfoActivity.class).putExtra(ContactInfoActivity.EXTRA_CONTACT_ID, contact.getId()));
	}

	/**
	 * The picker is filled with the contact's numbers of the activity's types, and the same picker
	 * goes to the dialog's listener along with the chosen item.
	 */
	void choosePhoneNumber(ContactsActivity activity, Contact contact) {
		PhoneNumberPicker picker = new PhoneNumberPicker();
		picker.load(activity, contact, numberFilter);
		new AlertDialog.Builder(activity)
				.setTitle(VippieApplication.getDisplayName(contact, null))
				.setItems(picker.getNames(), new ContactPickDialogListener(activity, picker))
				.show();
	}

	void returnPickedUri(Uri uri) {
		// The only place in this class that sets RESULT_OK.
		setResult(RESULT_OK, new Intent().putExtra("uri", uri));
		finish();
	}

	void callContact(Contact contact) {
		VippieApplication.openContact(this, contact, 0, numberFilter);
	}

	void editContact(Contact contact) {
		startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId())));
	}

	/** Opens the conversation with the contact's primary number, when it has one. */
	void sendMessage(Contact contact) {
		if (contact.getPrimaryNumber() != null) {
			startActivity(MessagesActivity.intent(this, 0, contact.getPrimaryNumber().getUri().getUserName()));
		}
	}

	/** Menu items other than the list's own; there are none. */
	boolean handleContextItem(int position, MenuItem item) {
		return false;
	}

	void confirmDelete(String name, DialogInterface.OnClickListener listener) {
		// Cancel has no listener and only closes the dialog; the given listener runs on OK.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.contact_delete_confirm, name))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	void showError(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The list handles the items of its rows first; anything else gets the default handling.
		return contactsList.onContextItemSelected(item) || super.onContextItemSelected(item);
	}
}
