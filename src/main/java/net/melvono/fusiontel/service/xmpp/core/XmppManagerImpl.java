/*
 * Owns one AccountHandler per stored XMPP account, keyed by XmppAccount in a HashMap, and tracks
 * each account's connection state and last error. setDatabase must run first: it loads the
 * accounts, builds handlers through DefaultAccountHandlerFactory, and hooks up the dispatcher
 * forwarder, the SIP manager listener, the registration listener and the phone presence
 * controller. After that, start registers the handlers and stop tears everything down. Account
 * edits go through AccountDao and are mirrored by removing and adding handlers. The three account
 * maps are guarded by lock, while handler register calls always run outside it.
 */
package net.melvono.fusiontel.service.xmpp.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import com.voipswitch.sip.SipListenerAdapter;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.chat.ContactEventListener;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.chat.store.AccountDao;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;
import net.melvono.fusiontel.service.xmpp.XmppConnectionListener;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppUri;
import net.melvono.fusiontel.service.xmpp.core.phonestate.PhonePresenceController;

public class XmppManagerImpl implements
		net.melvono.fusiontel.service.xmpp.XmppManager {
	
	/**
	 * One monitor for the three account maps. Every read or write of them in this class takes it,
	 * except closeHandlers and loadAccounts, whose callers already hold it.
	 */
	final Object lock = new Object();
	
	/**
	 * Shared by every handler the factory builds; eventForwarder is added as its listener in
	 * setDatabase and removed in stop.
	 */
	private final XmppEventDispatcher dispatcher = new XmppEventDispatcher();
	private final XmppEventForwarder eventForwarder = new XmppEventForwarder(this);
	
	/**
	 * Keys are XmppAccount objects compared through equals and hashCode; lookups by id scan the
	 * entries instead.
	 */
	private Map accountHandlers = new HashMap();
	/**
	 * This class only ever writes DISCONNECTED here, in loadAccounts, addHandler and resetAccount.
	 */
	Map accountStates = new HashMap();
	/**
	 * Last error per account, cleared in loadAccounts and stop; getLastError returns null when
	 * none is stored.
	 */
	Map accountErrors = new HashMap();
	
	/**
	 * Receives connection state changes through notifyContactInfo and SIP contact records through
	 * XmppSipListener.
	 */
	CopyOnWriteArraySet<ContactEventListener> eventListeners = new CopyOnWriteArraySet<ContactEventListener>();

	private AccountHandlerFactory accountHandlerFactory;
	SQLiteDatabase database;

	private PhonePresenceController phonePresenceController = null;
	private SipRegistrationListener registrationListener = null;
	private com.voipswitch.sip.SipManager sipManager;
	private SipListenerAdapter voipListener = null;
	
	/**
	 * Created eagerly when the class loads. resetInstance swaps in a fresh manager, and callers
	 * that kept the old reference keep using the old one.
	 */
	private static XmppManagerImpl instance = new XmppManagerImpl();

	public XmppManagerImpl() {
		// Built once, so the same object is added to the SIP manager in setDatabase and removed in
		// stop.
		voipListener = new XmppSipListener(this);
	}
	
	@Override
	public void setDatabase(SQLiteDatabase database) {
		
		synchronized (lock) {

			// A second call first disconnects the handlers and detaches the listeners of the first.
			closeHandlers();
			// The old controller is stopped before a new one replaces it below.
			if (phonePresenceController != null)
				phonePresenceController.stop();

			this.database = database;
			// The factory is rebuilt on each call but always feeds the same dispatcher field.
			accountHandlerFactory = new DefaultAccountHandlerFactory(dispatcher);

			// Adding the same forwarder again on a repeated call leaves the set unchanged.
			dispatcher.addListener(eventForwarder);

			sipManager = VippieApplication.getSipManager();
			sipManager.addListener(voipListener);

			phonePresenceController = new PhonePresenceController(this);

			// loadAccounts reads database and accountHandlerFactory, which is why both are
			// assigned first.
			loadAccounts();
			registerSipListener();
		}
	}
	
	/**
	 * Detaches the listener from any earlier call before attaching a new one, so each manager has
	 * one SipRegistrationListener attached at a time.
	 */
	private void registerSipListener() {
		if (registrationListener != null)
			VippieApplication.getSipEventRegistry().removeListener(registrationListener);
		registrationListener = new SipRegistrationListener(this);
		VippieApplication.getSipEventRegistry().addListener(
				registrationListener);
	}

	/**
	 * Creates handlers but does not register them; start does that. accountHandlers is not cleared
	 * here, so the caller empties it first, as setDatabase does through closeHandlers. Every
	 * account, with or without a handler, gets a DISCONNECTED state.
	 */
	private void loadAccounts() {
		
		for (net.melvono.fusiontel.service.xmpp.XmppAccount account : AccountDao
				.getAllAccounts(database)) {
			// accounts with presence 7 get no handler
			if (account.getPresence() != 7) {
				AccountHandler handler = accountHandlerFactory
						.createHandler(account);
				accountHandlers.put(account, handler);
			}
			accountStates.put(account, ConnectionState.DISCONNECTED);
		}
		
		accountErrors.clear();
	}

	@Override
	public ConnectionState getConnectionState(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		return getAccountState(account);
	}

	@Override
	public XmppError getLastError(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		synchronized (lock) {
			return (XmppError) accountErrors.get(account);
		}
	}

	private ConnectionState getAccountState(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		// An account with no entry (none stored yet, or the manager released) is DISCONNECTED.
		ConnectionState state;

		synchronized (lock) {
			state = (ConnectionState) accountStates.get(account);
		}

		return state == null ? ConnectionState.DISCONNECTED : state;
	}

	@Override
	public ConnectionState getConnectionStateById(long accountId) {
		// Loads the row by id and looks its state up with that new object, so the match rests on
		// XmppAccount equals and hashCode rather than on identity.
		return getAccountState(getAccountById(accountId));
	}

	@Override
	public void start() {
		try {
			Map handlers;

			synchronized (lock) {
				// Registration runs on a copy of the map, so register is called without holding
				// lock and the live map may change meanwhile.
				handlers = new HashMap(accountHandlers);
			}

			Iterator iterator = handlers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				AccountHandler handler = (AccountHandler) entry.getValue();
				// Handlers that report isRegistered are skipped.
				if (!handler.isRegistered()) {
					handler.register();
				}
			}

		} catch (Exception ex) {
			// Any exception from one handler ends the loop, so handlers later in the iteration are
			// not registered on this call.
			Logger.error("Registering accounts failed. Reason: "
					+ ex.getMessage());
		}
	}

	@Override
	public void stop() {
		
		Logger.info("XMPP manager - closing");
		
		synchronized (lock) {
			// Disconnects every handler and empties the map while holding lock.
			closeHandlers();

			if (accountStates != null)
				accountStates.clear();

			if (accountErrors != null)
				accountErrors.clear();

			// After this, DAO calls such as getAccounts receive a null database until setDatabase
			// runs again.
			if (database != null)
				database = null;

			dispatcher.removeListener(eventForwarder);
			// sipManager is assigned only in setDatabase, so stop requires setDatabase to have run
			// before.
			sipManager.removeListener(voipListener);

			if (phonePresenceController != null)
				phonePresenceController.stop();

			if (registrationListener != null) {

				VippieApplication.getSipEventRegistry().removeListener(
						registrationListener);
			}
		}
	}

	/**
	 * The caller must hold lock. Each handler is disconnected while it is held, and the map is
	 * emptied afterwards.
	 */
	private void closeHandlers() {
		
		if (accountHandlers != null) {
			Iterator iterator = accountHandlers.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				((AccountHandler) entry.getValue()).disconnect();
			}

			accountHandlers.clear();
		}
	}

	@Override
	public void addContactEventListener(ContactEventListener contactListener) {
		// Null listeners are ignored, and adding one already present has no effect.
		if (contactListener != null)
			eventListeners.add(contactListener);
	}

	@Override
	public void removeContactEventListener(ContactEventListener contactListener) {
		if (contactListener != null)
			eventListeners.remove(contactListener);
	}

	@Override
	public List getAccounts() {
		return AccountDao.getAllAccounts(database);
	}

	@Override
	public boolean addAccount(net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		
		boolean result = false;

		// An existing matching account is only logged; nothing is inserted and false is returned.
		if (AccountDao.accountExists(database, account)) {
			Logger.error("Account " + account + " already exists!");
		} else {
			long id = AccountDao.insertAccount(database, account);
			// Only a positive row id counts as an insert. The id is set on the caller's object,
			// which then becomes the map key itself, whereas addHandler stores a copy.
			if (id > 0) {
				account.setId(id);

				AccountHandler handler = accountHandlerFactory
						.createHandler(account);
				synchronized (lock) {
					accountHandlers.put(account, handler);
				}
				// The handler is registered outside lock, after it is already visible in the map.
				startHandler(handler);

				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean removeAccount(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		
		Logger.info("Removing account: " + account);
		
		boolean result = false;

		// History and handler are removed only when the database row was deleted; removeHandler
		// finds the handler by equals against the given account.
		if (AccountDao.deleteAccount(database, account) > 0) {
			ChatDatabase.deleteChatHistory(database, account.getId());
			removeHandler(account);
			result = true;
		}

		return result;
	}

	/**
	 * Returns true only if the host, login or password changed (XmppAccount.equals) and the stored
	 * row was updated. If they are unchanged, this only pushes the account's own presence and
	 * returns false.
	 */
	@Override
	public boolean updateAccount(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		
		boolean result = false;
		net.melvono.fusiontel.service.xmpp.XmppAccount oldAccount = AccountDao
				.getAccountById(database, account.getId());
		// oldAccount is the stored row; comparing it with the caller's edited object chooses
		// between a presence push and a full replace.
		boolean credentialsChanged = !account.equals(oldAccount);

		if (!credentialsChanged) {
			// The presence is built from the account's own jid, presence and text, so an account
			// presence of 7 here removes the handler through updatePresence.
			updatePresence(account,
					new net.melvono.fusiontel.service.xmpp.XmppPresence(
							account.getJid(), account.getPresence(), account
									.getPresenceText()));
		} else {
			boolean accountUpdated = AccountDao
					.updateAccount(database, account);

			if (accountUpdated) {
				result = replaceAccount(account, oldAccount);
			}
		}

		return result;
	}

	@Override
	public void updatePresence(net.melvono.fusiontel.service.xmpp.XmppAccount account,
			net.melvono.fusiontel.service.xmpp.XmppPresence presence) {
		// presence 7 drops the handler and marks the account disconnected
		if (presence.getPresence() == 7) {
			resetAccount(account, presence);
			notifyContactInfo(account, ConnectionState.DISCONNECTED, null);
		} else {
			applyStatus(account, presence);
		}
	}

	/**
	 * Package-private so that SipRegistrationListener can call it. oldAccount is the key the
	 * running handler is found by, and a copy of account becomes the new key. Returns true in
	 * every case.
	 */
	boolean replaceAccount(
			net.melvono.fusiontel.service.xmpp.XmppAccount account,
			net.melvono.fusiontel.service.xmpp.XmppAccount oldAccount) {
		
		ChatDatabase.deleteChatHistory(database, account.getId());
		removeHandler(oldAccount);
		addHandler(account);
		
		return true;
	}

	private void addHandler(net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		
		// The manager keeps its own copy: the caller's object may be edited after it is handed over.
		account = copyOf(account);
		AccountHandler handler = accountHandlerFactory.createHandler(account);

		synchronized (lock) {
			accountHandlers.put(account, handler);
			// A new handler starts out DISCONNECTED whatever state the account had before.
			accountStates.put(account, ConnectionState.DISCONNECTED);
		}

		startHandler(handler);
	}

	/**
	 * Deep copy by Java serialization: the account and everything it references are written to a
	 * byte array and read back as new objects. XmppAccount must therefore be Serializable;
	 * otherwise writeObject throws NotSerializableException, an IOException, which surfaces here
	 * as IllegalStateException.
	 */
	private static net.melvono.fusiontel.service.xmpp.XmppAccount copyOf(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(account);
			out.close();
			return (net.melvono.fusiontel.service.xmpp.XmppAccount) new ObjectInputStream(
					new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void applyStatus(net.melvono.fusiontel.service.xmpp.XmppAccount account,
			net.melvono.fusiontel.service.xmpp.XmppPresence presence) {
		
		// Three cases. With no handler yet, the presence is stored on the account and a handler is
		// built from a copy. A handler that is not registered is registered, and the presence
		// argument is not sent. A registered handler gets the presence directly.
		AccountHandler handler = findHandlerFor(account);

		if (handler == null) {
			// Set before addHandler copies the account, so the copy carries the new presence.
			account.setPresence(presence.getPresence());
			addHandler(account);
		} else if (!handler.isRegistered()) {
			startHandler(handler);
		} else {
			setHandlerPresence(handler, presence);
		}

	}

	private void resetAccount(
			net.melvono.fusiontel.service.xmpp.XmppAccount account,
			net.melvono.fusiontel.service.xmpp.XmppPresence presence) {
		
		// The handler is disconnected and removed first, then the presence and status are written
		// to the account's database row.
		removeHandler(account);
		AccountDao.updatePresence(database, account, presence
				.getPresence(), presence.getStatus());

		synchronized (lock) {
			accountStates.put(account, ConnectionState.DISCONNECTED);
		}
	}

	private void removeHandler(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		
		Logger.info("Removing handler for account " + account);
		
		// Found by equals and disconnected outside lock; only the map removal takes lock.
		AccountHandler handler = findHandlerFor(account);
		if (handler != null) {
			handler.disconnect();

			synchronized (lock) {
				// HashMap.remove matches by hashCode and equals, while findHandlerFor matched by
				// equals alone; the two agree only if XmppAccount keeps both consistent.
				accountHandlers.remove(account);
				Logger.info("XmppAccountHandler removed succesfully!");
			}
		} else {
			Logger.warn("Removing XmppAccountHandler failed! Handler does not exist!");
		}
	}

	private void setHandlerPresence(AccountHandler handler,
			net.melvono.fusiontel.service.xmpp.XmppPresence presence) {
		try {
			// A failed presence change is printed and not rethrown, so callers of updatePresence
			// never see it.
			handler.setPresence(presence.getPresence(), presence.getStatus());
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}

	private AccountHandler findHandlerFor(
			net.melvono.fusiontel.service.xmpp.XmppAccount account) {
		AccountHandler accountHandler = null;

		synchronized (lock) {
			// Linear scan; the first key equal to the account wins.
			for (Iterator iterator = accountHandlers.entrySet().iterator(); iterator
					.hasNext();) {

				Map.Entry entry = (Map.Entry) iterator.next();

				if (account.equals(entry.getKey())) {
					accountHandler = (AccountHandler) entry.getValue();
					break;
				}
			}
		}

		return accountHandler;
	}

	@Override
	public void sendMessage(XmppMessage message, long accountId)
			throws XmppException {
		
		Logger.error("accountId: " + accountId + ", sending message: "
				+ message);
		// With no handler for the id, the message is not sent and nothing is thrown; exceptions
		// from the handler reach the caller.
		AccountHandler handler = findHandler(accountId);
		if (handler != null)
			handler.sendMessage(message);
	}

	private void startHandler(AccountHandler handler) {
		try {
			// Register failures are printed and swallowed, so addAccount and addHandler still keep
			// the handler in the map.
			handler.register();
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasAccount(long accountId) {
		AccountHandler handler = findHandler(accountId);
		// True only when a handler exists for the id and reports itself registered.
		return handler == null ? false : handler.isRegistered();
	}

	AccountHandler findHandler(long accountId) {
		
		synchronized (lock) {
			AccountHandler accountHandler = null;
			Iterator iterator = accountHandlers.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();

				// Matches on id alone; the first entry with that id wins.
				if (((net.melvono.fusiontel.service.xmpp.XmppAccount) entry.getKey()).getId() == accountId) {
					accountHandler = (AccountHandler) entry.getValue();
					break;
				}
			}

			return accountHandler;
		}
	}

	private net.melvono.fusiontel.service.xmpp.XmppAccount getAccountById(long accountId) {
		return AccountDao.getAccountById(database, accountId);
	}

	public static net.melvono.fusiontel.service.xmpp.XmppManager getInstance() {
		return instance;
	}

	/**
	 * A new manager for a new start of the application, as SettingsManagerImpl.resetInstance.
	 */
	public static void resetInstance() {
		instance = new XmppManagerImpl();
	}

	@Override
	public String getAccountName(long accountId) {
		net.melvono.fusiontel.service.xmpp.XmppAccount account = AccountDao
				.getAccountById(database, accountId);
		return account.getHost();
	}

	final void notifyContactInfo(
			net.melvono.fusiontel.service.xmpp.XmppAccount account,
			ConnectionState state, XmppError error) {
		
		// Each listener is told the account's state; error may be null, as updatePresence passes
		// it.
		for (Iterator iterator = eventListeners.iterator(); iterator.hasNext();) {
			ContactEventListener listener = (ContactEventListener) iterator
					.next();
			listener.onConnectionStateChanged(account, state, error);
		}
	}

	@Override
	public void addConnectionListener(XmppConnectionListener connectionListener) {
		// Connection listeners join the shared dispatcher directly, so they hear events from every
		// handler.
		dispatcher.addListener(connectionListener);
	}

	@Override
	public void initialize(Context context) {
		
		Logger.info("XMPP manager - service starting");
		
		// Starting the service is all this does; it neither loads accounts nor registers handlers.
		Intent serviceIntent = new Intent(context, XmppService.class);
		context.startService(serviceIntent);
	}

	@Override
	public void release(Context context) {
		
		Logger.info("XMPP manager - service stopping");
		
		Intent serviceIntent = new Intent(context, XmppService.class);
		context.stopService(serviceIntent);
	}

	@Override
	public void addContact(net.melvono.fusiontel.service.xmpp.XmppAccount account,
			XmppContact contact) {
		
		AccountHandler handler = findHandler(account.getId());

		try {
			if (handler != null) {
				String jid = contact.getJid().asString();
				// A contact without a name is added with its jid as display name, and the jid is
				// parsed again into a new XmppContact. With no handler for the account id, nothing
				// happens.
				String displayName = contact.getName() == null ? jid : contact
						.getName();
				handler.addContact(new XmppContact(XmppUri.parse(jid),
						displayName));
			}
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteContact(HubContact hubContact) {
		
		// The handler is found by the contact's account id; if there is none, the call is only
		// logged.
		AccountHandler handler = findHandler(hubContact.getAccountId());
		if (handler == null) {
			Logger.error("Account with id: " + hubContact.getAccountId()
					+ " does not exist! Failure!!!");
			return;
		}
		try {
			handler.deleteContact(new XmppContact(XmppUri
					.parse(hubContact.getJid())));
		} catch (XmppException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeContact(net.melvono.fusiontel.service.xmpp.XmppAccount account,
			XmppContact contact) {
		// Throws on every call; deleteContact is the path that removes a contact through a
		// handler.
		throw new IllegalStateException("method not supported!");
	}

	@Override
	public void reconnectAll() {
		synchronized (lock) {
			
			// Every handler is closed while lock is held; unlike closeHandlers, the handlers stay
			// in the map.
			for (Iterator iterator = accountHandlers.entrySet().iterator(); iterator
					.hasNext();) {

				Map.Entry entry = (Map.Entry) iterator.next();
				((AccountHandler) entry.getValue()).close();
			}
		}
	}

	public Map getHandlers() {
		synchronized (lock) {
			// An unmodifiable view of the live map, not a copy: it reflects later changes, and
			// iterating it is not guarded by lock.
			return Collections.unmodifiableMap(accountHandlers);
		}
	}
}
