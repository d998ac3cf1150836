package net.melvono.fusiontel;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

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
		messageHandler = new VippieMessageHandler();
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
}
