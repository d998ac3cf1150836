/*
 * Shows the social hub's contact list from a ContactsController, whose cursors reach the list
 * adapter through a forwarding listener. When no accounts exist, it also starts AccountsActivity
 * on top. Long-pressing a contact offers removal or thread deletion. The options menu opens
 * XmppContactActivity to pick a contact and account, and the result is handed to a short-lived
 * HubManager. The search box has text and focus listeners attached, the filter is cleared on each
 * resume, and the adapter's cursor is released on each pause.
 */
package net.melvono.fusiontel.settings.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.XmppContactActivity;
import net.melvono.fusiontel.service.chat.ContactsController;
import net.melvono.fusiontel.service.chat.CursorListener;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.HubManager;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import com.voipswitch.util.Logger;

public class SocialHubActivity extends Activity {

	/**
	 * Created in onCreate and shut down in onDestroy; the account count, filter reset and contact
	 * removal used here all go through it.
	 */
	ContactsController socialService;

	private ListView contactList;
	CursorAdapter contactsAdapter;

	String searchText;
	EditText searchInput;

	private ImageButton menuButton;

	private CursorListener socialListener = new CursorForwardingListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		socialService = new ContactsController();
		socialService.setCursorListener(socialListener);
		
		// Starting AccountsActivity doesn't stop the setup below, so this activity is still fully
		// built and stays underneath it.
		if (socialService.getAccountCount() == 0) {
			Intent intent = new Intent(this, AccountsActivity.class);
			startActivity(intent);
		}
		
		setContentView(R.layout.social_hub);
		
		menuButton = (ImageButton) findViewById(R.id.sh_menu_btn);
		if(menuButton != null){
			menuButton.setOnClickListener(new OpenAccountsClickListener(this));
		}
		
		// The adapter starts without a cursor, so the list shows no rows until a cursor is
		// supplied.
		contactsAdapter = new ContactListAdapter(this, null, socialService);
		
		contactList = (ListView) findViewById(R.id.sh_contact_list);
		if (contactList != null) {
			registerForContextMenu(contactList);
			contactList.setAdapter(contactsAdapter);
			contactList.setOnItemClickListener(new ContactClickListener(this));
		}

		searchInput = (EditText) findViewById(R.id.sh_search_input);
		if(searchInput != null ){
			searchInput.addTextChangedListener(new SearchTextWatcher(this));
			searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		}

		// Loading is requested last, after the listener, adapter and views are in place.
		socialService.loadContacts();
	}
	@Override
	protected void onResume(){
		// The filter is reset before every resume, so a search entered before leaving the screen
		// is no longer applied when it returns.
		socialService.clearFilter();
		super.onResume();		      
	}
	@Override
	protected void onPause(){
		if(contactsAdapter != null){
			// changeCursor closes the previous cursor, so each pause releases it and the list
			// needs a new cursor after resume.
			contactsAdapter.changeCursor(null);
		}
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		if(socialService != null){
			socialService.shutdown();
			socialService = null;
		}
		unregisterForContextMenu(contactList);
		super.onDestroy();		
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		// Ids 0 and 1 must match the checks in onContextItemSelected: 0 removes the contact, 1
		// deletes the thread.
		menu.add(0, 0, 0, getResources().getString(R.string.sh_remove_contact));
		menu.add(0, 1, 0, getResources().getString(R.string.sh_delete_thread));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// CursorAdapter.getItem returns the cursor moved to the long-pressed row, and that row is
		// read into a HubContact.
		Cursor cursor = (Cursor) contactsAdapter.getItem(info.position);
		HubContact contact = ChatDatabase.readContact(cursor);

		// Ids 0 and 1 are the ones added in onCreateContextMenu; any other id is ignored, but the
		// selection is still reported as consumed.
		if(item.getItemId() == 0){
			socialService.removeContact(contact);
		}else if(item.getItemId() == 1){
			socialService.deleteThread(contact);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.social_hub, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()){
		case R.id.add_xmpp_contact:
			startAddContact();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	private void startAddContact() {
		Intent i = new Intent(this, XmppContactActivity.class);
        XmppContactActivity.putRequestCode(i, 101);
		// No account extra is set here, only choose.account, so the result has to carry the
		// account as well as the contact.
		i.putExtra("choose.account", true);	
		this.startActivityForResult(i, 101);		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){  
			// A HubManager is built only for an accepted result and shut down right after,
			// independently of socialService.
			HubManager xmppService = new HubManager();
			switch(requestCode){
			case 101:
				XmppContact contact = (XmppContact)data.getParcelableExtra("contact");
				XmppAccount account = (XmppAccount)data.getSerializableExtra("account");
				Logger.debug(String.format("XMPP adding contact: %s", contact));				
				xmppService.addContact(account, contact);
				break;
			default:
				break;
			}
			xmppService.shutdown();
		}
	}
}
