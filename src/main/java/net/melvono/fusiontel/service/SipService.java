/*
 * Android service that runs SIP setup and teardown on its own HandlerThread through a
 * ServiceHandler, using message codes 1 (init), 2 (deinit) and 3 (finish). onStartCommand
 * schedules init, and scheduleDeinit and scheduleFinish are the package-level entry points. The
 * three scheduling methods coordinate through the queue and initPending. An init requested while a
 * deinit is queued waits until deinit finishes, and an init request drops any queued finish. init
 * takes wifi locks, registers a receiver for the deinit broadcast and brings up SipManager and
 * audio; deinit undoes these. onDestroy drains the thread, then runs a final deinit.
 */
package net.melvono.fusiontel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import java.lang.Thread.UncaughtExceptionHandler;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.call.CallService;
import net.melvono.fusiontel.service.call.SipException;
import net.melvono.fusiontel.service.call.SipManager;
import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.Logger;

public class SipService extends Service {

	/**
	 * One binder per service instance, returned to every client that binds.
	 */
	private final CallService binder = new CallService();
	private ServiceHandler handler;
	private BroadcastReceiver deinitReceiver;

	private AudioController audioController;

	private HandlerThread handlerThread = null;
	/**
	 * Set when init is requested while a deinit is queued. deinit consumes it and schedules the
	 * init, and scheduleDeinit clears it so a newer deinit request cancels the deferred init.
	 */
	private boolean initPending;

	/**
	 * Static, so both locks are shared by every instance of the service in the process; null means
	 * this code holds no lock of that kind.
	 */
	private static WifiLock fullWifiLock;
	private static WifiLock highPerfWifiLock;

	/**
	 * Builds the broadcast that the filter in registerDeinitReceiver matches, with the delay in
	 * milliseconds under the key delay.
	 */
	public static Intent  createDeinitIntent(final int delayMiliseconds){
		Intent intent = new Intent("net.melvono.fusiontel.service.SERVICE_DEINIT");
		intent.putExtra("delay", delayMiliseconds);
		return intent;
	}

	private void registerDeinitReceiver() {
		// Registers at most once while the field is set. A failed registration leaves the field
		// null, so the next init tries again.
		if (deinitReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("net.melvono.fusiontel.service.SERVICE_DEINIT");
				deinitReceiver = new DeinitReceiver(this);
				registerReceiver(deinitReceiver, filter);
			} catch (Exception e) {
				Logger.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}
	}

	private void unregisterDeinitReceiver() {
		if (deinitReceiver != null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception e) {
				Logger.error("SipService error while unregistering receiver");
			}
			// The field is cleared even when unregistering throws, so a later init registers a
			// fresh receiver.
			deinitReceiver = null;
		}
	}

	@Override
	public synchronized void onCreate() {
		Logger.info("SipService: onCreate pid: " + Process.myPid());
		super.onCreate();
		installCrashHandler();

		// start HandlerThread when SipService is first created
		if(handlerThread == null){
			handlerThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}
		// The handler is bound to the background looper, so queued messages and posted events run
		// off the main thread.
		handler = new ServiceHandler(this, handlerThread.getLooper());
	}

	// handler message codes: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private synchronized  void scheduleInit(){
		// don't finish when INIT was scheduled
		if(handler.hasMessages(3)){
			Logger.debug("SipService removed FINISH requests");
			handler.removeMessages(3);
		}
		// if there is a DEINIT message in queue wait until it finish and then start some instance of SipManger
		if(handler.hasMessages(2)){
			// For example, with a deinit queued at a 5000 ms delay, a start command only sets this
			// flag. No message 1 is sent until deinit runs and calls scheduleInit.
			initPending = true;
			Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		}else{
			handler.sendEmptyMessage(1);
		}
	}

	final synchronized void scheduleDeinit(final int delay) {
		Logger.debug("SipService scheduling DEINIT - delay:" +  delay);
		initPending = false;
		// Only one deinit can be queued. A second request while one is waiting is dropped with its
		// own delay, so the first delay stands.
		if(!handler.hasMessages(2)){
			handler.sendEmptyMessageDelayed(2, delay);
			Logger.debug("SipService scheduled DEINIT");
		}else{
			Logger.error("SipService DEINIT already scheduled");
		}
	}

	final synchronized void scheduleFinish(){
		Logger.debug("SipService scheduling FINISH");
		// A finish is refused while an init is queued, and scheduleInit removes queued finishes,
		// so the latest start request wins over a finish.
		if(!handler.hasMessages(1)){
			handler.sendEmptyMessage(3);
			Logger.debug("SipService scheduled finish");
		}else{
			Logger.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	/**
	 * Install a generic exception logger to debug failure causes.
	 */
	private void installCrashHandler() {
		// Replaces the process-wide default handler for all threads and passes the previous one to
		// the logging handler.
		UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		LoggingExceptionHandler handler = new LoggingExceptionHandler(this, defaultHandler);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	private boolean isInited() {
		// The state lives in SipManager's static state, not in this instance, so a new service
		// instance can see an earlier one's SIP setup.
		return SipManager.isInitialized();
	}

	@Override
	public void onDestroy() {
		Logger.verbose("SipService: onDestroy");
		// The thread first handles the messages already due (an INIT that is running among them)
		// and quits, dropping delayed ones; teardown then runs, never alongside an INIT.
		handlerThread.quitSafely();
		try {
			// Blocks the calling thread until the handler thread has ended, so the deinit below
			// never runs alongside a queued init.
			handlerThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag and continues, so teardown still runs.
			Thread.currentThread().interrupt();
		}
		deinit();
		handlerThread = null;
		super.onDestroy();
		Logger.verbose("SipService: onDestroy finished");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.verbose("SipService: onBind: " + intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.verbose("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.verbose("SipService: onStartCommand: " + intent);
		// Every start command schedules an init, even when SIP is already up; init then posts the
		// already-inited event instead.
		scheduleInit();
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * Wifi locks and the deinit receiver are released even when SIP was not inited. Exceptions are
	 * logged and swallowed so the handler thread keeps running.
	 */
	final void deinit() {
		try {
			// Locks and receiver go first, before the inited check, so a half-finished init leaves
			// nothing held.
			releaseWifiLocks();
			unregisterDeinitReceiver();
			Logger.debug("SipService deiniting...");
			if (isInited()) {
				release();
				Logger.debug("SipService deinited");
			} else {
				Logger.warn("SipService deinit skipped - service not inited");
			}

			// if deinit was perform when init was scheduled start deinitiated SipManager
			if(initPending) {
				// The deferred init is scheduled only after teardown, so SipManager is released
				// before it is created again.
				Logger.debug("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}

		} catch (Exception e) {
			Logger.error("SipService: Error while deiniting:" + e);
		}

	}

	/**
	 * Order: wifi locks and the deinit receiver, then wrapper, tunnel addresses, application hook and
	 * pjsip, then audio. A SipException skips the remaining steps and is only logged.
	 */
	final void init() {
		// The context is set on every call, including when SIP is already inited.
		SipManager.setContext(this);
		try {
			if (!isInited()) {
				Logger.verbose("SipService: Initializing...");
				acquireWifiLocks();
				registerDeinitReceiver();

				SipManager.createWrapper();
				Logger.debug("SipService Tunnel is enabled");

				SipManager.applyTunnelAddresses();
				VippieApplication.onSipServiceInit();
				SipManager.initPjsip(getApplicationContext());

				startAudio();
				Logger.info("SipService: Initialized");
				// The event is posted to the handler queue, so it runs on the handler thread once
				// the queue reaches it, not inside this call.
				postEvent("net.melvono.fusiontel.SERVICE_INITED");

			} else {
				Logger.warn("SipService: Already inited");
				postEvent("net.melvono.fusiontel.SERVICE_ALREADY_INITED");
			}
		} catch (SipException e) {
			Logger.infoException(e);
		}
		Logger.verbose("SipService: Initializing - finished");
	}

	private void startAudio() {
		// One controller is created on first use and restarted on each later init.
		if (audioController == null) {
			audioController = new AudioController(this);
		}
		audioController.start();
	}

	private void postEvent(String intent) {
		handler.post(new ServiceIntentRunnable(this, intent));
	}

	private void release() {
		Logger.verbose("SipService: Releasing...");
		// Audio stops before SipManager is released. The controller is kept so that startAudio can
		// reuse it.
		stopAudio();
		try {
			SipManager.release();
		} catch (SipException e) {
			Logger.infoException(e);
		}
		Logger.verbose("SipService: Releasing - finished");
	}

	private void stopAudio() {
		if (audioController != null) {
			audioController.stop();
		}
	}
	
	/** Acquires the full and high-performance wifi locks. */
	private synchronized void acquireWifiLocks() {
		// Each lock is created and acquired only while its static field is null. A failure nulls
		// the field so the next init retries, and one lock failing does not stop the other.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		if (fullWifiLock == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				fullWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!fullWifiLock.isHeld()) {
					fullWifiLock.acquire();
					Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				fullWifiLock = null;
			}
		}
		
		if (highPerfWifiLock == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				highPerfWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				if (!highPerfWifiLock.isHeld()) {
					highPerfWifiLock.acquire();
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				highPerfWifiLock = null;
			}
		}
	}

	private synchronized void releaseWifiLocks() {
		// A held lock is released and its field cleared, letting the next acquireWifiLocks create
		// a fresh one. Errors are only logged.
		if (fullWifiLock != null) {
			try {
				if (fullWifiLock.isHeld()) {
					fullWifiLock.release();
					fullWifiLock = null;
					Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		if (highPerfWifiLock != null) {
			try {
				if (highPerfWifiLock.isHeld()) {
					highPerfWifiLock.release();
					highPerfWifiLock = null;
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}

}
