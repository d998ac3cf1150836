/*
 * Runs XMPP account operations off the caller's thread. Each HubService call wraps its arguments
 * in a task and queues it on the inherited single-thread executor, so tasks run one at a time in
 * submission order. Task results and forwarded XMPP events reach the HubCallback stored by
 * setListener. Construction registers a ForwardingListener with XmppManager, and shutdown stops
 * the executor and then unregisters that listener.
 */
package net.melvono.fusiontel.service.chat;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppManager;
import net.melvono.fusiontel.service.xmpp.XmppPresence;

public class HubManager extends TaskExecutor implements HubService {
	static final String TAG = HubManager.class.getSimpleName();

	/**
	 * Read by tasks on the executor thread and by ForwardingListener. When null, results are
	 * discarded.
	 */
	HubCallback listener;
	XmppManager xmpp = VippieApplication.getXmppManager();

	/**
	 * Field initialisers and the instance block that follows run in source order, so xmpp and this
	 * listener are both set before the block registers it. Moving the block above either field
	 * would make it use a field that is not yet set.
	 */
	private ContactEventListener xmppListener = new ForwardingListener(this);

	{
		// listen to the contact changes
		xmpp.addContactEventListener(xmppListener);
	}

	@Override
	public void setListener(HubCallback listener) {
		this.listener = listener;
	}

	@Override
	public int getAccountCount() {
		// Counts accounts in the database on the calling thread, unlike the queued operations.
		SQLiteDatabase database = VippieDatabaseHelper.getDatabase();
		return AccountDao.countAccounts(database);
	}

	@Override
	public void loadAccounts() {
		execute(new LoadContactsTask(this));
	}

	/**
	 * Reads the accounts synchronously on the calling thread; loadAccounts delivers the same list
	 * later through the callback.
	 */
	public List getAccounts() {
		return xmpp.getAccounts();
	}

	@Override
	public void fetchConnectionState(XmppAccount contact) {
		execute(new PresenceFetchTask(this, contact));
	}

	@Override
	public void addAccount(XmppAccount contact) {
		execute(new AddContactTask(this, contact));
	}

	@Override
	public void removeAccount(XmppAccount contact) {
		execute(new RemoveContactTask(this, contact));
	}

	@Override
	public void editAccount(XmppAccount contact) {
		// Editing queues BlockContactTask, which calls updateAccount and reports onAccountEdited
		// only on success.
		execute(new BlockContactTask(this, contact));
	}

	@Override
	public void setPresence(XmppAccount contact, XmppPresence presence) {
		execute(new SetPresenceTask(this, presence, contact));
	}

	@Override
	public void addContact(XmppAccount contact, XmppContact contactData) {
		// Queued as UpdateContactTask, which adds contactData to the roster of the given account.
		execute(new UpdateContactTask(this, contact, contactData));
	}

	@Override
	public void shutdown() {
		// The executor is stopped first, waiting up to 5 seconds for queued tasks, so tasks still
		// running can use xmpp before it is cleared below.
		super.shutdown();
		// The null check makes a second shutdown call skip unregistering.
		if (xmpp != null) {
			xmpp.removeContactEventListener(xmppListener);
			xmpp = null;
		}
	}
}
