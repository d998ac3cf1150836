/*
 * Process-wide hub. onCreate resets the singletons and the SIP state, registers PendingDialogs,
 * reopens the database and starts XMPP, in that order; the static getters then give every screen
 * the same instances. SIP state lives in static fields, and the methods that create, replace or
 * drop the manager hold the class lock. getSipManager creates the manager lazily, and
 * releaseSipManager closes it so the next call builds a fresh one. register() either starts
 * registration at once or sets registerOnReady and opens the manager. Many getters are aliases
 * that return the same object under several names.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.voipswitch.addressbook.ContactBook;
import com.voipswitch.contacts.Contact;
import com.voipswitch.dummy.DummyContactManager;
import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipCallException;
import com.voipswitch.sip.SipManagerOpenException;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;
import com.voipswitch.util.Uri;

import net.melvono.fusiontel.activation.ActivationHandler;
import net.melvono.fusiontel.balance.BalanceManager;
import net.melvono.fusiontel.balance.BalanceProvider;
import net.melvono.fusiontel.balance.source.BalanceEvent;
import net.melvono.fusiontel.contacts.ContactsRepository;
import net.melvono.fusiontel.contacts.PhoneNumberPicker;
import net.melvono.fusiontel.dialer.CallTypeChooseActivity;
import net.melvono.fusiontel.messages.MessageStore;
import net.melvono.fusiontel.messages.XmppMessageSender;
import net.melvono.fusiontel.service.SipService;
import net.melvono.fusiontel.service.xmpp.XmppManager;
import net.melvono.fusiontel.service.xmpp.core.XmppManagerImpl;
import net.melvono.fusiontel.settings.AppSettings;
import net.melvono.fusiontel.settings.SettingValue;
import net.melvono.fusiontel.settings.SettingsEditor;
import net.melvono.fusiontel.settings.SettingsManagerImpl;
import net.melvono.fusiontel.sip.CallsStateHolder;
import net.melvono.fusiontel.sip.PresenceManager;
import net.melvono.fusiontel.sip.RegistrationMonitor;
import net.melvono.fusiontel.util.ActivationNotifier;
import net.melvono.fusiontel.util.StringUtil;

/**
 * The application: holds the process-wide context, settings and handlers, and joins the parts of
 * the app when it starts.
 */
public class VippieApplication extends Application
{
	/**
	 * Set in onCreate; static helpers that go through getInstance() need the Application to have
	 * been created first.
	 */
	private static VippieApplication instance;

	public static Context appContext;

	/** The dialog waiting for the user's answer, if any. */
	public static Dialog pendingDialog;

	/**
	 * Created in onCreate; onSipServiceInit posts to it from SipService's thread.
	 */
	public static Handler messageHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		// Reset before anything reads them, so the getters below hand out instances built for this
		// start.
		SettingsManagerImpl.resetInstance();
		ContactsRepository.resetInstance();
		BalanceManager.resetInstance();
		messageHandler = new VippieMessageHandler();
		// Returns the SIP statics to their start values before any screen can ask for the
		// SipManager.
		resetSip();
		// Registered once here; from now on every activity's resume and pause updates
		// PendingDialogs.front.
		registerActivityLifecycleCallbacks(new PendingDialogs());
		// The database of this start, opened before anything uses it.
		VippieDatabaseHelper.closeDatabase();
		VippieDatabaseHelper.init(this);
		// Runs after the database init because startXmpp hands the open database to the XMPP
		// manager.
		startXmpp();
	}

	public static VippieApplication getInstance()
	{
		return instance;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	public static Context getContext()
	{
		return appContext;
	}

	public static AppSettings getSettings()
	{
		// Reads the same SettingsManagerImpl singleton that onCreate reset.
		return SettingsManagerImpl.getInstance();
	}

	/**
	 * The one settings store of the app, shared with getSettings().
	 */
	public SettingsEditor getSettingsEditor()
	{
		return SettingsManagerImpl.getInstance().getSettingsStore();
	}

	// ---- SIP: the app's SipManager, the account's registration and SipService

	/** Failed registrations in a row, for the retry delay (SipManagerListener). */
	public static int invalidRegAttempts;

	/** Whether a failed registration is tried again after a delay. */
	public static boolean autoReregister = true;

	/** The calls manager's state, as SipManagerListener sets it, and the screens hearing its calls. */
	public static CallsStateHolder sipCallsManagerStateHolder = new CallsStateHolder();

	/**
	 * Null until the first getSipManager() and again after releaseSipManager(); resetSip,
	 * getSipManager and releaseSipManager all change it under the class lock.
	 */
	private static com.voipswitch.sip.SipManager sipManager;
	private static SipManagerListener sipManagerListener;
	/**
	 * Set by register() when the manager is not ready yet, and cleared by
	 * handleSipManagerRegister(). shouldRegisterOnReady exposes it to whoever sees the manager
	 * become ready.
	 */
	private static boolean registerOnReady;
	/**
	 * Set by setBootRegistration, read by onSipServiceInit, and cleared by the first successful
	 * registration.
	 */
	private static boolean bootRegistration;
	private final RegistrationMonitor registrationMonitor = new RegistrationMonitor();

	/**
	 * Leaves no manager, a new listener and calls holder, zero failed attempts, auto-reregister
	 * on, no pending dialog and no pending or boot registration.
	 */
	private static synchronized void resetSip()
	{
		sipManager = null;
		pendingDialog = null;
		sipManagerListener = new SipManagerListener();
		sipCallsManagerStateHolder = new CallsStateHolder();
		invalidRegAttempts = 0;
		autoReregister = true;
		registerOnReady = false;
		bootRegistration = false;
	}

	/** The app's SipManager, made on first use with the app-wide observer, SipManagerListener. */
	public static synchronized com.voipswitch.sip.SipManager getSipManager()
	{
		if (sipManager == null)
		{
			// The listeners are added right after construction, SipManagerListener first and then
			// the SipClient. getInstance() must already be set here for the SipClient to be found.
			sipManager = new net.melvono.fusiontel.sip.SipManager(appContext);
			sipManager.addListener(sipManagerListener);
			sipManager.addListener(getInstance().getSipClient());
		}
		return sipManager;
	}

	/** Closes the SipManager and forgets it; the next getSipManager() makes a new one. */
	public static synchronized void releaseSipManager()
	{
		if (sipManager != null)
		{
			// Closed before the reference is dropped; the next getSipManager() builds a new
			// manager and attaches fresh listeners.
			sipManager.close();
			sipManager = null;
		}
	}

	public static void setSipEnabled(boolean enabled)
	{
		SettingsEditor settings = getInstance().getSettingsEditor();
		settings.putBoolean("settings_key_sip_enabled", enabled);
		// Saved with commit() so canRegister() sees the new value from then on. Turning SIP off
		// also closes the manager; turning it on opens nothing until register() runs.
		settings.commit();
		if (!enabled)
			releaseSipManager();
	}

	/** SIP is enabled unless the user turned it off. */
	public static boolean canRegister()
	{
		SettingValue enabled = getInstance().getSettingsEditor().getValue("settings_key_sip_enabled");
		// No stored value counts as enabled, so a fresh install can register: null gives true, a
		// stored false gives false.
		return enabled == null || enabled.asBoolean();
	}

	public static boolean isAccountConfigured()
	{
		// Both the user name and the password must be non-blank; a blank password alone blocks
		// registration.
		return !StringUtil.isBlank(getSettings().getUserName()) && !StringUtil.isBlank(getSettings().getPassword());
	}

	/**
	 * Registers the account: at once when the SipManager is ready, else once it is (it is opened
	 * here). With no account set, the pending dialog offers the settings.
	 */
	public static void register()
	{
		// Order of checks: SIP disabled returns silently, a missing account raises the settings
		// dialog, and only then is the manager created if needed.
		if (!canRegister())
			return;
		if (!isAccountConfigured())
		{
			PendingDialogs.showSettingsRequest(R.string.account_not_configured);
			return;
		}
		net.melvono.fusiontel.sip.SipManager manager = (net.melvono.fusiontel.sip.SipManager) getSipManager();
		if (manager.isReady())
		{
			handleSipManagerRegister();
			return;
		}
		// Set before open(), so the flag is already true however quickly the manager reports
		// ready. If open() fails, the flag stays set and the failure is only logged.
		registerOnReady = true;
		try
		{
			manager.open();
		}
		catch (SipManagerOpenException e)
		{
			Logger.warn("VippieApplication.register: " + e);
		}
	}

	public static void unregisterSip()
	{
		((net.melvono.fusiontel.sip.SipManager) getSipManager()).unregister();
	}

	public static boolean shouldRegisterOnReady()
	{
		return registerOnReady;
	}

	public static void handleSipManagerRegister()
	{
		// Cleared before starting, so a later ready event does not start a second registration.
		registerOnReady = false;
		getSipManager().getRegistration().start();
	}

	public static void onRegistrationSuccess()
	{
		bootRegistration = false;
		getSettings().setWasRegistered(true);
		// The balance source is told of the registration after the wasRegistered flag is saved.
		getServices().getBalanceSource().onEvent(BalanceEvent.ON_REGISTRATION);
	}

	public static boolean hasInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; that case, like having no active network, yields
		// false.
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The app's components: the activation handler and the registration monitor. */
	public static VippieApplication getComponents()
	{
		// Returns the same Application object as getInstance() and getEngine().
		return instance;
	}

	/** The build's activation handler (BalanceManager's). */
	public ActivationHandler getActivationManager()
	{
		// The same handler as getServices().getActivationHandler(), the one SerialInput uses.
		return getServices().getActivationHandler();
	}

	public RegistrationMonitor getRegistrationMonitor()
	{
		return registrationMonitor;
	}

	/** Set when the phone's start starts SipService: the account registers once it is up. */
	public static void setBootRegistration(boolean boot)
	{
		bootRegistration = boot;
	}

	public static void startSipService()
	{
		appContext.startService(new Intent(appContext, SipService.class));
	}

	/** Runs on SipService's thread as its engine starts. */
	public static void onSipServiceInit()
	{
		// Only a start flagged by setBootRegistration posts message 1 on messageHandler; an
		// ordinary service start does nothing here.
		if (bootRegistration)
			messageHandler.sendEmptyMessage(1);
	}

	/** Host lookup: plain address records; there is no SRV lookup in this build. */
	public static int getLookupMode()
	{
		return 0;
	}

	/** The ongoing-call notification: shown while the calls manager holds calls. */
	public static void refreshCallNotification(Context context)
	{
		Call[] current = CallsStateHolder.getCalls();
		// Notification id 2 gets null text when there are no calls, and the plural string
		// otherwise: 3 calls gives quantity 3, formatted with 3.
		ActivationNotifier.show(context, 2, current.length == 0 ? null
				: context.getResources().getQuantityString(R.plurals.calls_notification, current.length, current.length));
	}


	/**
	 * One instance for the whole process, created with the class.
	 */
	private static final DummyContactManager dummyContactManager = new DummyContactManager();

	/**
	 * The app's contacts, also under the names getContactsManager and getAvatarCache.
	 */
	public static ContactsRepository getContactManager()
	{
		return ContactsRepository.getInstance();
	}

	public static ContactsRepository getContactsManager()
	{
		return getContactManager();
	}

	public static ContactsRepository getAvatarCache()
	{
		return getContactManager();
	}

	public static ContactBook getContactBook()
	{
		return getContactManager().getContactBook();
	}

	public static DummyContactManager getDummyContactManager()
	{
		return dummyContactManager;
	}

	/**
	 * The contact's name, or fallback for no contact or a blank name.
	 */
	public static String getDisplayName(Contact contact, String fallback)
	{
		String name = contact == null ? null : contact.getName();
		// Whitespace-only names count as missing: "  " gives fallback, while " x " is returned
		// untrimmed.
		return name == null || name.trim().length() == 0 ? fallback : name;
	}

	/**
	 * Calls the contact on its one number of the filter's types, or on the one the user picks
	 * (ContactSelectListener).
	 */
	public static void openContact(Activity activity, Contact contact, int callType, int numberFilter)
	{
		PhoneNumberPicker picker = new PhoneNumberPicker();
		picker.load(activity, contact, numberFilter);
		// With no matching number nothing happens. One number is called directly. Several open a
		// chooser titled with the contact's name, or with no title when the name is blank.
		if (picker.getUris().length == 1)
		{
			makeCall(activity, picker.getUris()[0], callType);
		}
		else if (picker.getUris().length > 1)
		{
			new AlertDialog.Builder(activity).setTitle(getDisplayName(contact, null))
					.setItems(picker.getNames(), new ContactSelectListener(picker, activity, callType)).show();
		}
	}

	// ---- Calls: placing them, call-through, the call log, presence

	private static boolean outgoingCall;
	private static String callthruNumber;
	private final PresenceManager presenceManager = new PresenceManager();

	/**
	 * Calls uri (a SipUri or another address): call type 0 lets the user choose VoIP or
	 * call-through (CallTypeChooseActivity); any other places a VoIP call.
	 */
	public static void makeCall(Context context, Uri uri, int callType)
	{
		if (callType == 0)
		{
			// NEW_TASK is added because context need not be an activity; the bare address travels
			// as EXTRA_NUMBER.
			context.startActivity(new Intent(context, CallTypeChooseActivity.class).putExtra("EXTRA_NUMBER", uri.getBareJid())
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		// getSipManager() here creates the manager if none exists, but does not open or register
		// it.
		net.melvono.fusiontel.sip.SipCallsManager calls = ((net.melvono.fusiontel.sip.SipManager) getSipManager()).getCallsManager();
		try
		{
			// A missing calls manager and a lost registration both become the same
			// SipCallException, so the user sees one toast for either.
			if (calls == null || !getSipManager().isRegistered())
				throw new SipCallException(context.getString(R.string.status_not_registered));
			// Non-SIP addresses are parsed into a SipUri from their bare form.
			calls.makeCall(uri instanceof SipUri ? (SipUri) uri : SipUri.parse(uri.getBareJid()), false);
		}
		catch (SipCallException e)
		{
			Logger.warn("VippieApplication.makeCall " + uri + ": " + e);
			Toast.makeText(context, context.getString(R.string.call_failed, e.getMessage()), Toast.LENGTH_LONG).show();
		}
	}

	/** Set as the user places a call from the app's own screens. */
	public static void setOutgoingCall(boolean outgoing)
	{
		outgoingCall = outgoing;
	}

	/** The access number of the call-through call being dialed. */
	public static void storeCallthruNumber(String number)
	{
		callthruNumber = number;
	}

	/** Dials number on the phone's own line (commas pause). */
	public static void dialNative(String number)
	{
		// The number becomes the scheme-specific part of a tel: URI; ACTION_CALL dials at once
		// rather than opening the dialer.
		appContext.startActivity(new Intent(Intent.ACTION_CALL, android.net.Uri.fromParts("tel", number, null))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * A call for the call log (table calllog): its number, action (0 outgoing, 1 incoming, 2 not
	 * answered), duration in seconds and date.
	 */
	public void addCallLogEntry(SipUri uri, int action, int duration, java.util.Date date)
	{
		ContentValues values = new ContentValues();
		values.put("number", uri.getNumber());
		values.put("type", action);
		values.put("duration", duration);
		// Stored as the millisecond count in text: a Date 1500 ms after the epoch is saved as
		// "1500".
		values.put("date", String.valueOf(date.getTime()));
		VippieDatabaseHelper.getDatabase().insert("calllog", null, values);
	}

	public PresenceManager getPresenceManager()
	{
		return presenceManager;
	}

	// ---- Balance, rates, callback and activation (BalanceManager's services)

	private final com.voipswitch.sip.SipClient sipClient = new com.voipswitch.sip.SipClient();

	/** The account's client for balance and rates; it hears the SipManager's registrations. */
	public com.voipswitch.sip.SipClient getSipClient()
	{
		// Created with the Application and added as a listener to every new SipManager in
		// getSipManager().
		return sipClient;
	}

	public static BalanceProvider getServices()
	{
		return BalanceManager.getInstance();
	}

	// ---- XMPP and the chat store

	/**
	 * Gives a new XMPP manager the database, so the chat screens can use it at once, and starts its
	 * service (XmppService), which logs the stored accounts in.
	 */
	private void startXmpp()
	{
		// The singletons are reset first, then given the database, then initialized, so the
		// manager starts with its store already set.
		MessageStore.resetInstance();
		XmppManagerImpl.resetInstance();
		getXmppManager().setDatabase(VippieDatabaseHelper.getDatabase());
		getXmppManager().initialize(this);
	}

	public static XmppManager getXmppManager()
	{
		return XmppManagerImpl.getInstance();
	}

	/** The SIP and XMPP text messages (MessageStore). */
	public static MessageRepository getMessageRepository()
	{
		return MessageStore.getInstance();
	}

	// ---- SIP events for the XMPP manager

	/** Tells SipEventListeners of the account's registrations: the app's SipManager. */
	public static com.voipswitch.sip.SipManager getSipEventRegistry()
	{
		// The same object as getSipManager() and getRegistrationState(); calling it may create the
		// manager.
		return getSipManager();
	}

	/** The SIP engine's holder, the application, whose getSipManager() serves its calls. */
	public static VippieApplication getEngine()
	{
		return instance;
	}

	// ---- Messages: the store as the chat screens listen to it, the SIP registration

	/** The message store, where the chat screens hear of changed messages. */
	public static com.voipswitch.messaging.VoipManager getVoipManager()
	{
		// The same MessageStore instance that getMessageRepository() returns.
		return MessageStore.getInstance();
	}

	/** The SIP account's registration: isRegistered() while the server holds it. */
	public static com.voipswitch.sip.SipManager getRegistrationState()
	{
		return getSipManager();
	}

	// ---- Social hub

	private XmppMessageSender socialHubService;

	/**
	 * The social hub's chat sender: sendXmpp(jid, text, accountId) sends through the account and
	 * stores the message. One per application start, made on first use.
	 */
	public static synchronized XmppMessageSender getSocialHubService()
	{
		// Done under the class lock, so concurrent first calls still make only one sender;
		// instance must already be set.
		if (instance.socialHubService == null)
			instance.socialHubService = new XmppMessageSender();
		return instance.socialHubService;
	}
}
