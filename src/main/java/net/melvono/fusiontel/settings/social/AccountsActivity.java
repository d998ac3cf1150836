/*
 * Manages the chat accounts behind the social hub: it lists them through an adapter backed by a
 * HubManager, and lets the user add, edit or remove accounts and attach XMPP contacts to them. For
 * each intent it handles, starting with the launch intent, refreshView checks the account count.
 * When the count is 0, the provider picker may open and an account is built from the stored SIP
 * user name and password. Adding a contact goes through XmppContactActivity with request code 101,
 * and the returned contact is passed to the hub service. The service listener is detached when the
 * activity finishes, and the service is shut down in onDestroy.
 */
package net.melvono.fusiontel.settings.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.XmppContactActivity;
import net.melvono.fusiontel.service.chat.HubCallback;
import net.melvono.fusiontel.service.chat.HubManager;
import net.melvono.fusiontel.service.chat.HubService;
import net.melvono.fusiontel.service.xmpp.AccountType;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.settings.SettingsManagerImpl;
import com.voipswitch.util.Logger;

public class AccountsActivity extends Activity {
	
    protected static final String TAG = AccountsActivity.class.getSimpleName();
    
	private ListView accountsList;
	private ImageButton addAccountButton;
	
	AccountListAdapter accountsAdapter;
	HubService accountsService;
	
	/**
	 * Callback bound to this activity. onCreate registers it on the service, and onPause removes
	 * it when the activity is finishing.
	 */
	private HubCallback accountsListener = new AccountServiceCallback(this);
	
    /**
     * Static list of permission names; it is package-visible and not read anywhere in this class.
     */
    static String[] permissions = new String[] {"offline_access", "xmpp_login",
    		"user_status", "user_online_presence", "friends_online_presence",
    		"read_stream", "publish_stream", "publish_actions"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sh_accounts);
		
		// Each activity instance gets its own HubManager, which onDestroy shuts down.
		accountsService = new HubManager();
		accountsService.setListener(accountsListener);
		
		accountsAdapter = new AccountListAdapter(this, accountsService, R.layout.sh_account_item);
		accountsList = (ListView) findViewById(R.id.sh_accounts_list);
		if(accountsList != null){
			registerForContextMenu(accountsList);
			accountsList.setOnItemClickListener(new AccountItemClickListener(this));
			accountsList.setAdapter(accountsAdapter);
		}
		addAccountButton = (ImageButton) findViewById(R.id.sh_add_account_btn);
		if(addAccountButton != null){
			addAccountButton.setOnClickListener(new AddAccountClickListener(this));
		}  
		
		accountsService.setListener(accountsListener);
		accountsService.loadAccounts();
        // onNewIntent is called by hand with the launch intent, so refreshView also runs on first
        // creation, after loadAccounts has been issued.
        onNewIntent(getIntent());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The adapter and listener are torn down only when the activity is leaving for good; an
		// ordinary pause keeps both.
		if (isFinishing()) {	
			accountsAdapter.clear();
			accountsService.setListener(null);
		}
		super.onPause();

	}
	
	@Override
	public void onDestroy() {
		if(accountsService != null){
			accountsService.shutdown();
			accountsService = null;
		}
		if(accountsAdapter != null){
			accountsAdapter.clear();
			accountsAdapter = null;
		}
		unregisterForContextMenu(accountsList);
		super.onDestroy();		
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshView(intent);
    }

    private void refreshView(Intent intent) {
        List<AccountType> enabledProviders = getEnabledProviders();
        // The provider menu opens automatically only when at least one provider is enabled and
        // getAccountCount() returns 0. With no enabled providers the add button is hidden instead.
        if(enabledProviders.size() > 0){
			if (accountsService.getAccountCount() == 0) {
				showProviderMenu();
			}     
        }else if(addAccountButton != null){				
    		addAccountButton.setVisibility(View.INVISIBLE);
        }
		// This second check runs even after the provider menu has been shown, and AlertDialog.show
		// doesn't block. So with zero accounts and stored credentials, the predefined account is
		// added while the picker is still open. It is also added when no provider is enabled.
		if (accountsService.getAccountCount() == 0) {
			addPredefinedAccount();
		}
    }

    private void addPredefinedAccount() {
    	if(addAccountButton != null){
    		addAccountButton.setVisibility(View.INVISIBLE);
    	}
    	SettingsManagerImpl sipSettings = SettingsManagerImpl.getInstance();
    	String sipLogin = sipSettings.getUserName();
    	String sipPass = sipSettings.getPassword();
    	// If either credential is empty, no account is created and the user only gets a long toast
    	// asking to configure SIP first.
    	if (("".equals(sipLogin))||("".equals(sipPass))){
    		Toast.makeText(this, R.string.sh_configure_sip, Toast.LENGTH_LONG).show();
    	}else{
    		XmppAccount account = XmppAccount.createDefault(AccountType.PREDEFINED);
    		account.setLogin(sipLogin);
    		account.setPassword(sipPass);
    		accountsService.addAccount(account);
    	}
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.add(0, 0, 0, R.string.menu_add_xmpp_contact);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		AccountItem account = (AccountItem) accountsAdapter.getItem(info.position);
		// Accounts of type PREDEFINED, which addPredefinedAccount builds from the SIP credentials,
		// offer only adding a contact; the other types also get edit and remove.
		if(!(account.getAccount().getAccountType().equals(AccountType.PREDEFINED))){    		
			menu.add(0, 1, 0, R.string.menu_edit);
		}
		if(!(account.getAccount().getAccountType().equals(AccountType.PREDEFINED))){    		
			menu.add(0, 2, 0, R.string.settings_key_xmpp_remove_account);
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Get selected account info in context menu
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		XmppAccount account = ((AccountItem) accountsAdapter.getItem(info.position)).getAccount();
		
		// Item ids 0, 1 and 2 match those added in onCreateContextMenu. The method returns true
		// for every id, including unknown ones, so the selection is always consumed.
		switch(item.getItemId()){
		case 0:
			addContact(account);
			break;
		case 1:
			editAccount(account);
			break;
		case 2:
			removeAccount(account);
			break;
		default:
			break;
		}

		return true;
	}
	
	private void addContact(XmppAccount account){
		startContactPicker(account);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// The extras must match what the picker returns: the account as a Serializable and
				// the contact as a Parcelable.
				XmppAccount account = (XmppAccount)data.getSerializableExtra("account");
				XmppContact contact = (XmppContact)data.getParcelableExtra("contact");
				Logger.debug(String.format("XMPP adding contact: %s", contact));
				addContactToAccount(account, contact);
				break;
			default:
				break;
			}
		}
	}

	private void addContactToAccount(XmppAccount account, XmppContact contact){
		accountsService.addContact(account, contact);
	}

    private void startContactPicker(XmppAccount account){
		Intent i = new Intent(this, XmppContactActivity.class);
		// The same 101 is put on the intent through putRequestCode and used as the request code
		// that onActivityResult switches on.
		XmppContactActivity.putRequestCode(i, 101);
		i.putExtra("account", account);		
		this.startActivityForResult(i, 101);
    }

	private void removeAccount(XmppAccount account) {		
		// Logs out through the helper before removing the account from the service.
		FacebookLoginHelper socialHubHelper = new FacebookLoginHelper(account, accountsService);
		socialHubHelper.logout(this);
		accountsService.removeAccount(account);
	}

	private void editAccount(XmppAccount account) {
		AccountEditDialog dialog = new AccountEditDialog(this, account, true, new AccountAddCallback(this));
		dialog.show();
	}
	
	private List<AccountType> getEnabledProviders() {
		List<AccountType> providers = new ArrayList<AccountType>();
		// Keeps the enum's declaration order, which is also the order of the items in the picker.
		for (AccountType account: AccountType.values()) {
			if (account.isEnabled()) {
				providers.add(account);
			}
		}
		return providers;
	}
    
    final void showProviderMenu() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.sh_menu);
    	
    	List<AccountType> providers = getEnabledProviders();
    	List<String> labels = new ArrayList<String>(providers.size()); 

    	for (AccountType provider: providers) {
    		labels.add(getResources().getString(provider.getLabelRes()));
    	}
    	
    	// labels and providers share indexes, so item i in the dialog corresponds to
    	// providers.get(i).
    	builder.setItems(labels.toArray(new String[0]), new AccountPickerListener(this, providers));
    	
    	builder.create().show();
    }

	static boolean isAccountComplete(XmppAccount account) {
		// An account is complete when its jid, password and host are non-null and its port is
		// positive; an account with port 0 is incomplete.
		return (account.getJid() != null) && (account.getPassword() != null) &&
				(account.getHost() != null) && (account.getPort()>0);
	}

	private void showMessageOnUiThread(String message){
		// Posts a ToastRunnable through runOnUiThread, so the message can come from a thread other
		// than the UI thread.
		runOnUiThread(new ToastRunnable(this, message));
	}
	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
