package net.melvono.fusiontel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.voipswitch.addressbook.ContactBook;
import com.voipswitch.contacts.Contact;
import com.voipswitch.dummy.DummyContactManager;
import com.voipswitch.messaging.MessageRepository;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipManagerOpenException;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.activation.ActivationHandler;
import net.melvono.fusiontel.balance.BalanceManager;
import net.melvono.fusiontel.balance.BalanceProvider;
import net.melvono.fusiontel.balance.source.BalanceEvent;
import net.melvono.fusiontel.contacts.ContactsRepository;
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
import net.melvono.fusiontel.sip.RegistrationMonitor;
import net.melvono.fusiontel.util.ActivationNotifier;
import net.melvono.fusiontel.util.StringUtil;

/**
 * The application: holds the process-wide context, settings and handlers, and joins the parts of
 * the app when it starts.
 */
public class VippieApplication extends Application
{
	private static VippieApplication instance;

	public static Context appContext;

	/** The dialog waiting for the user's answer, if any. */
	public static Dialog pendingDialog;

	public static Handler messageHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		SettingsManagerImpl.resetInstance();
		ContactsRepository.resetInstance();
		BalanceManager.resetInstance();
		messageHandler = new VippieMessageHandler();
		resetSip();
		registerActivityLifecycleCallbacks(new PendingDialogs());
		// The database of this start, opened before anything uses it.
		VippieDatabaseHelper.closeDatabase();
		VippieDatabaseHelper.init(this);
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

	public static Context e()
	{
		return appContext;
	}

	public static AppSettings getSettings()
	{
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

	/** The calls manager's state, as SipManagerListener sets it. */
	public static final CallsStateHolder sipCallsManagerStateHolder = new CallsStateHolder();

	private static com.voipswitch.sip.SipManager sipManager;
	private static SipManagerListener sipManagerListener;
	private static boolean registerOnReady;
	private static boolean bootRegistration;
	private final RegistrationMonitor registrationMonitor = new RegistrationMonitor();

	private static synchronized void resetSip()
	{
		sipManager = null;
		pendingDialog = null;
		sipManagerListener = new SipManagerListener();
		sipCallsManagerStateHolder.setActive(false);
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
			sipManager.close();
			sipManager = null;
		}
	}

	public static void setSipEnabled(boolean enabled)
	{
		SettingsEditor settings = getInstance().getSettingsEditor();
		settings.putBoolean("settings_key_sip_enabled", enabled);
		settings.commit();
		if (!enabled)
			releaseSipManager();
	}

	/** SIP is enabled unless the user turned it off. */
	public static boolean canRegister()
	{
		SettingValue enabled = getInstance().getSettingsEditor().getValue("settings_key_sip_enabled");
		return enabled == null || enabled.asBoolean();
	}

	public static boolean isAccountConfigured()
	{
		return !StringUtil.isBlank(getSettings().getUserName()) && !StringUtil.isBlank(getSettings().getPassword());
	}

	/**
	 * Registers the account: at once when the SipManager is ready, else once it is (it is opened
	 * here). With no account set, the pending dialog offers the settings.
	 */
	public static void register()
	{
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
		registerOnReady = false;
		getSipManager().getRegistration().start();
	}

	public static void onRegistrationSuccess()
	{
		bootRegistration = false;
		getSettings().setWasRegistered(true);
		getServices().getBalanceSource().onEvent(BalanceEvent.ON_REGISTRATION);
	}

	public static boolean hasInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The app's components: the activation handler and the registration monitor. */
	public static VippieApplication getComponents()
	{
		return instance;
	}

	/** The build's activation handler (BalanceManager's). */
	public ActivationHandler getActivationManager()
	{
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
		net.melvono.fusiontel.sip.SipCallsManager calls = ((net.melvono.fusiontel.sip.SipManager) getSipManager()).getCallsManager();
		Call[] current = calls == null ? new Call[0] : calls.getCalls();
		ActivationNotifier.show(context, 2, current.length == 0 ? null
				: context.getResources().getQuantityString(R.plurals.calls_notification, current.length, current.length));
	}

	/**
	 * A call for the call log. The call log (its table) comes with the calls screens; until then
	 * the entry is only logged.
	 */
	public void addCallLogEntry(com.voipswitch.sip.SipUri uri, int action, int duration, java.util.Date date)
	{
		Logger.info("Call log: " + uri + " action " + action + " duration " + duration + " at " + date);
	}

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
		return name == null || name.trim().length() == 0 ? fallback : name;
	}

	/**
	 * Calls the contact on its one number of the filter's types, or on the one the user picks
	 * (ContactSelectListener): comes with the calls issue, with makeCall.
	 */
	public static void openContact(Activity activity, Contact contact, int callType, int numberFilter)
	{
	}

	// ---- Balance, rates, callback and activation (BalanceManager's services)

	private final com.voipswitch.sip.SipClient sipClient = new com.voipswitch.sip.SipClient();

	/** The account's client for balance and rates; it hears the SipManager's registrations. */
	public com.voipswitch.sip.SipClient getSipClient()
	{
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

	// ---- Social hub

	private XmppMessageSender socialHubService;

	/**
	 * The social hub's chat sender: sendXmpp(jid, text, accountId) sends through the account and
	 * stores the message. One per application start, made on first use.
	 */
	public static synchronized XmppMessageSender getSocialHubService()
	{
		if (instance.socialHubService == null)
			instance.socialHubService = new XmppMessageSender();
		return instance.socialHubService;
	}
}
