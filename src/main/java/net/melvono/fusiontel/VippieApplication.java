package net.melvono.fusiontel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.voipswitch.addressbook.ContactBook;
import com.voipswitch.contacts.Contact;
import com.voipswitch.dummy.DummyContactManager;

import com.voipswitch.messaging.MessageRepository;

import net.melvono.fusiontel.contacts.ContactsRepository;
import net.melvono.fusiontel.messages.MessageStore;
import net.melvono.fusiontel.service.xmpp.XmppManager;
import net.melvono.fusiontel.service.xmpp.core.XmppManagerImpl;
import net.melvono.fusiontel.settings.AppSettings;
import net.melvono.fusiontel.settings.SettingsEditor;
import net.melvono.fusiontel.settings.SettingsManagerImpl;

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
		messageHandler = new VippieMessageHandler();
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

	/**
	 * Registers the SIP account.
	 */
	public static void register()
	{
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
}
