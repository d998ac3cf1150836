package net.melvono.fusiontel.service.chat;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.VippieDatabaseHelper;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.xmpp.XmppManager;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;
import com.voipswitch.util.Logger;

/**
 * The filter starts empty, and clearFilter resets it to empty before reloading through the cursor
 * listener.
 */
public class ContactsController extends TaskExecutor {
	String filter = "";
	CursorListener cursorListener;

	XmppManager xmppService;

	private ContactEventListener listener = new RefreshListener(this);

	/**
	 * The listener is registered for the lifetime of the controller. shutdown() unregisters it and
	 * nulls xmppService, so getConnectionState must not be called after shutdown.
	 */
	public ContactsController() {
		xmppService = VippieApplication.getXmppManager();
		xmppService.addContactEventListener(listener);
	}

	public void setCursorListener(CursorListener listener) {
		this.cursorListener = listener;
	}

	/**
	 * Runs on the caller's thread, unlike the other operations, which are queued.
	 */
	public int getAccountCount() {
		return AccountDao.countAccounts(VippieDatabaseHelper.getDatabase());
	}

	public void loadContacts() {
		execute(new ContactsRefreshTask(this));
	}

	public void clearFilter() {
		filter = "";
		execute(new LoadCursorTask(this, this.cursorListener));
	}

	public void setFilter(String filter) {
		this.filter = filter;
		execute(new LoadHistoryTask(this, filter));
	}

	public void removeContact(HubContact contact) {
		Logger.debug("Removing contact: " + contact);
		execute(new DeleteContactTask(this, contact));
	}

	public void deleteThread(HubContact contact) {
		execute(new DeleteThreadTask(this, contact));
	}

	public ConnectionState getConnectionState(long accountId) {
		return xmppService.getConnectionStateById(accountId);
	}

	@Override
	public void shutdown() {
		super.shutdown();
		/// Dispose XMPP service properly
		if (xmppService != null) {
			xmppService.removeContactEventListener(listener);
			xmppService = null;
		}
	}

}
