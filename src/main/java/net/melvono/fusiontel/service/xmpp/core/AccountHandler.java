/*
 * Runs one XMPP account's session. register validates the account, creates the transport once
 * through ConnectionFactory, replaces the command queue and asks the ConnectionController to
 * connect; AccountHandlerCallback then reacts to the outcome. Each request (presence, roster,
 * vCard, message, subscription, contact change) is wrapped in a command and submitted to the
 * CommandExecutor instead of being run directly. State changes happen under the lock object, which
 * RosterCallback also takes before it swaps the roster. Incoming events reach the dispatcher
 * through AccountListener for transport events and ContactListener for roster changes.
 */
package net.melvono.fusiontel.service.xmpp.core;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.TextUtils;
import net.melvono.fusiontel.service.xmpp.command.AddContactCommand;
import net.melvono.fusiontel.service.xmpp.command.DeleteContactCommand;
import net.melvono.fusiontel.service.xmpp.command.PresenceCommand;
import net.melvono.fusiontel.service.xmpp.command.RosterCommand;
import net.melvono.fusiontel.service.xmpp.command.SendMessageCommand;
import net.melvono.fusiontel.service.xmpp.command.SubscribeCommand;
import net.melvono.fusiontel.service.xmpp.command.VCardCommand;
import net.melvono.fusiontel.service.xmpp.connection.CommandExecutor;
import net.melvono.fusiontel.service.xmpp.connection.ConnectionController;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.connection.pep.AsmackInitializer;

public class AccountHandler {

	private XmppConnection transport;
	/**
	 * Replaced on each register and set to null by disconnect. A null queue makes checkConnected
	 * fail.
	 */
	protected CommandExecutor commandQueue;
	private ConnectionController connector;
	XmppAccount account;
	/**
	 * Protected so that subclasses which submit their own commands synchronize on the same
	 * monitor.
	 */
	protected final Object lock = new Object();
	private final AccountListener connectionListener = new AccountListener(
			this);
	private final RosterCallback rosterListener = new RosterCallback(
			this);
	private final ContactListener contactListener = new ContactListener(
			this);
	private final ConnectionFactory connectionFactory = new ConnectionFactory();
	/**
	 * The listener classes read this holder on every event, so they use whichever dispatcher is
	 * current at that moment.
	 */
	final DispatcherHolder dispatcherHolder;
	/**
	 * The roster that contactListener is attached to. It is kept so the listener can be moved to a
	 * new roster or detached.
	 */
	private XmppRoster currentRoster;

	public AccountHandler(XmppAccount account,
			ConnectionController connector, DispatcherHolder dispatcherHolder) {
		this.account = account;
		this.connector = connector;
		this.dispatcherHolder = dispatcherHolder;
	}

	public void register() throws XmppException {
		synchronized (this.lock) {
			Logger.info(String.format(
					"XMPP account handler - registering to account: %s",
					new Object[] { this.account }));
			// An invalid account fails with error 10 before any state is changed.
			if (!isAccountValid())
				throw new XmppException(new XmppError(10));
			// Refuses to register while either the connector or the existing transport reports
			// connected (error 6). A disconnected transport is reused.
			if ((this.transport != null) && (this.connector.isConnected()
					|| this.transport.isConnected()))
				throw new XmppException(new XmppError(6));
			// The transport must exist before replaceCommandQueue runs, because the new queue is
			// bound to it.
			ensureTransport();
			replaceCommandQueue();
			// Connecting is left to the controller. Success arrives later through
			// AccountHandlerCallback.onConnected, which sends presence and fetches the roster.
			this.connector.connect(this.account, this.transport,
					new AccountHandlerCallback(this));
		}
	}

	public boolean isRegistered() {
		synchronized (this.lock) {
			// Unlike checkConnected, this asks whether the transport is actually connected.
			return (this.transport != null)
					&& (this.transport.isConnected());
		}
	}

	/**
	 * AsmackInitializer runs on every call, but the transport and its listener are created once. Returns
	 * true only when the transport was just created.
	 */
	private boolean ensureTransport() {
		setUpAsmack();
		boolean reset = false;

		if (this.transport == null) {
			this.transport = this.connectionFactory.createConnection(this.account);

			// The listener is added only here, once per transport, so repeated register calls do
			// not attach it twice.
			this.transport.addListener(this.connectionListener);
			reset = true;
		}
		return reset;
	}

	private void setUpAsmack() {
		AsmackInitializer.initialize();
	}

	private void replaceCommandQueue() {
		if (this.commandQueue != null) {
			// Any earlier queue is shut down before the reference is overwritten.
			this.commandQueue.shutdown();
		}
		this.commandQueue = new CommandExecutor(this.transport,
				this.dispatcherHolder);
	}

	private boolean isAccountValid() {
		XmppAccount account = this.account;
		// Requires a non-blank host, a positive port and a non-blank login, and rejects presence
		// value 7. For example, port 0 or a blank login makes register fail.
		return (!TextUtils.isBlank(account.getHost())) && (account.getPort() > 0)
				&& (!TextUtils.isBlank(account.getLogin()))
				&& (account.getPresence() != 7);
	}

	/**
	 * Detaches the contact listener, drops the queue, disconnects the connector and clears the
	 * dispatcher. The transport object is kept for a later register.
	 */
	public void disconnect() {
		synchronized (this.lock) {
			if (this.currentRoster != null) {
				this.currentRoster.removeListener(this.contactListener);
			}
			if (this.commandQueue != null) {
				this.commandQueue.shutdown();
				this.commandQueue = null;
			}
			this.connector.disconnect();
			this.dispatcherHolder.setDispatcher(null);
		}
	}

	public void setPresence(int presence, String status) throws XmppException {
		// FacebookAccountHandler overrides this method; here it only queues a PresenceCommand.
		queuePresence(presence, status);
	}

	private void sendCurrentPresence() throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			// Resends whatever presence and text the account holds at this moment.
			queuePresence(this.account.getPresence(),
					this.account.getPresenceText());
		}
	}

	private void queuePresence(int presence, String status)
			throws XmppException {
		// Java monitors are reentrant, so sendCurrentPresence can call this while already holding
		// the lock.
		synchronized (this.lock) {
			checkConnected();
			try {
				PresenceCommand changeTask = new PresenceCommand(this.account, presence,
						status);
				this.commandQueue.submit(changeTask);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	/**
	 * Checks only that a transport and its queue exist, not that it is connected, so commands can
	 * be queued while a connection is still being made; disconnect drops the queue.
	 */
	protected void checkConnected() throws XmppException {
		if (this.transport == null || this.commandQueue == null)
			throw new XmppException(new XmppError(7));
	}

	public XmppAccount getAccount() {
		synchronized (this.lock) {
			return this.account;
		}
	}

	/**
	 * Called from AccountHandlerCallback.onConnected. Errors are logged instead of thrown.
	 */
	final void onPresenceChanged() {
		synchronized (this.lock) {
			doPresenceUpdate();
		}
	}

	private void doPresenceUpdate() {
		Logger.info("XMPP account handler - scheduling presence update command");
		try {
			sendCurrentPresence();
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	/**
	 * Takes no lock of its own, because retrieveRoster does. Exceptions, including a missing
	 * queue, are only logged.
	 */
	final void scheduleRosterRetrieve() {
		Logger.info("XMPP account handler - scheduling roster retrieve");
		try {
			retrieveRoster();
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	public void retrieveRoster() throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				// rosterListener is passed so that the fetched roster comes back through
				// RosterCallback.onRosterChanged and is installed by setRoster.
				RosterCommand fetchRosterCommand = new RosterCommand(this.account,
						this.rosterListener);
				this.commandQueue.submit(fetchRosterCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public void requestVCard(String jid) throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				VCardCommand requestCommand = new VCardCommand(
						this.account, jid);
				this.commandQueue.submit(requestCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public void sendMessage(XmppMessage message) throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				SendMessageCommand msgCommand = new SendMessageCommand(this.account,
						message);
				this.commandQueue.submit(msgCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public void subscribe(String jid) throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				SubscribeCommand subscribeCommand = new SubscribeCommand(this.account, jid);
				this.commandQueue.submit(subscribeCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public void addContact(XmppContact contact) throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				AddContactCommand addCommand = new AddContactCommand(this.account, contact);
				this.commandQueue.submit(addCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	public void deleteContact(XmppContact contact) throws XmppException {
		synchronized (this.lock) {
			checkConnected();
			try {
				DeleteContactCommand deleteCommand = new DeleteContactCommand(this.account, contact);
				this.commandQueue.submit(deleteCommand);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
	}

	/**
	 * Callers must hold lock, as RosterCallback does. Moves the contact listener so that only the
	 * latest roster reports changes; roster must not be null.
	 */
	void setRoster(XmppRoster roster) {
		if (this.currentRoster != null) {
			this.currentRoster.removeListener(this.contactListener);
		}
		this.currentRoster = roster;
		this.currentRoster.addListener(this.contactListener);
	}

	public void close() {
		// Unlike disconnect, this hands the session to the controller's background keep-alive and
		// keeps the queue and the transport.
		this.connector.keepAliveInBackground();
	}
}
