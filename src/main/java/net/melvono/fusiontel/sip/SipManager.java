/*
 * Connects the app to SipService in steps: open() registers for the service broadcasts and starts
 * the service, a SERVICE_INITED or SERVICE_ALREADY_INITED broadcast makes it bind, and
 * onServiceConnected stores the ISipService, starts the calls manager and fires ready. open, bound
 * and service are guarded by this object's lock. The other commands read the service through
 * getService(), and when it is null they do nothing, return false or throw. close() undoes the
 * steps and asks the service by broadcast to end after DEINIT_DELAY ms. regState holds the last
 * registration code and is what isRegistered() reports.
 */
package net.melvono.fusiontel.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipConfig;
import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipManagerOpenException;
import com.voipswitch.sip.SipRegistration;
import com.voipswitch.sip.SipRequestHandler;
import com.voipswitch.sip.SipSession;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.service.ISipService;
import net.melvono.fusiontel.service.SipService;
import net.melvono.fusiontel.service.SipServiceStub;
import net.melvono.fusiontel.settings.AppSettings;

/**
 * The app's side of SipService. open() starts the service; once the service reports its engine
 * up, it binds it, and with the binder the manager is ready. It registers the account through
 * ISipService and turns the service's broadcasts into observer callbacks (SipServiceReceiver) and
 * call updates (SipCallsManager's receivers); it is also the calls' audio (mute, loudspeaker) and
 * the user's session (SIP on or off). close() lets the service go after a short delay.
 */
public class SipManager extends com.voipswitch.sip.SipManager
        implements ServiceConnection, SipRegistration, SipRequestHandler, SipAudioManager, SipSession {
    /** How long the service stays after close(), so that a quick reopen finds it. */
    static final int DEINIT_DELAY = 2000;

    private final Context context;
    /**
     * Registered in open() and unregistered in close(); the same instance serves every open.
     */
    private final SipServiceReceiver receiver = new SipServiceReceiver(this);
    private ISipService service;
    private SipCallsManager callsManager;
    /**
     * open and bound gate every transition: open() and close() do nothing when the manager is
     * already in the state they set, and binding happens at most once per open.
     */
    private boolean open;
    private boolean bound;
    /**
     * Last code from onRegState; it is 0 after close() or unregister(), and 200 means registered.
     */
    private int regState;

    public SipManager(Context context) {
        this.context = context;
    }

    public static SipManager getInstance() {
        return (SipManager) VippieApplication.getSipManager();
    }

    @Override
    public synchronized void open() throws SipManagerOpenException {
        // A second open() changes nothing and fires no second open event.
        if (open) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.melvono.fusiontel.SERVICE_INITED");
        filter.addAction("net.melvono.fusiontel.SERVICE_ALREADY_INITED");
        filter.addAction("net.melvono.fusiontel.REGSTATE_CHANGED");
        filter.addAction("net.melvono.fusiontel.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
        filter.addAction("net.melvono.fusiontel.SIP_PRESENCE");
        // The receiver goes in before the service starts, so the service's first inited broadcast
        // cannot arrive unheard.
        context.registerReceiver(receiver, filter);
        try {
            VippieApplication.startSipService();
        } catch (RuntimeException e) {
            // Undoes the registration so that a failed open leaves no receiver behind and a later
            // open() starts clean.
            context.unregisterReceiver(receiver);
            throw new SipManagerOpenException("SipService not started: " + e);
        }
        open = true;
        fireOpen();
    }

    @Override
    public synchronized void close() {
        if (!open) {
            return;
        }
        // open is cleared first, so an onServiceInited or onServiceConnected that comes during or
        // after close finds the manager closed and does nothing.
        open = false;
        context.unregisterReceiver(receiver);
        // unbindService is only valid for a bound connection, so the call is skipped when binding
        // never succeeded.
        if (bound) {
            context.unbindService(this);
        }
        bound = false;
        service = null;
        // Reset so isRegistered() reports false at once, without waiting for any broadcast.
        regState = 0;
        // Null when the service never connected, because the calls manager is made in initialize()
        // on connect.
        if (callsManager != null) {
            callsManager.stop();
        }
        // Sent after the local state is cleared, with DEINIT_DELAY as the wait.
        context.sendBroadcast(SipService.createDeinitIntent(DEINIT_DELAY));
        fireClose();
    }

    /** The service's engine is up: bind it for its ISipService. */
    synchronized void onServiceInited() {
        // Both inited actions may come, and more than once; bound makes only the first one bind.
        // bindService returns false when the binding fails, which leaves bound false so that the
        // next inited broadcast tries again.
        if (open && !bound) {
            bound = context.bindService(new Intent(context, SipService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ISipService connected = SipServiceStub.asInterface(binder);
        synchronized (this) {
            // A null interface, a closed manager, or a second connection while a service is stored
            // are all ignored, so the calls manager starts once per connection.
            if (connected == null || !open || service != null) {
                return;
            }
            service = connected;
            initialize();
        }
        // Runs outside the lock, so other threads aren't held on this object while the calls
        // manager starts and observers run; callsManager is set because initialize() just ran.
        callsManager.start(config());
        fireReady();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // bound stays true because the binding is still in place: close() still unbinds, and a
        // later onServiceConnected on that binding sets service again.
        service = null;
    }

    public synchronized boolean isReady() {
        return open && service != null;
    }

    public synchronized ISipService getService() {
        return service;
    }

    void onRegState(int state, String info) {
        regState = state;
        fireRegistrationResult(state, state, info);
    }

    @Override
    public boolean isRegistered() {
        // Only the exact code 200 counts; -1 while registering, 403 and 503 all give false.
        return regState == 200;
    }

    @Override
    public SipRegistration getRegistration() {
        return this;
    }

    /**
     * Registers the account in the settings. A failure of the engine to send the registration is
     * reported as 503, as the engine reports an unreachable server.
     */
    @Override
    public void start() {
        ISipService sipService = getService();
        // Without a binding nothing is sent and no registration event fires; nothing in this class
        // retries.
        if (sipService == null) {
            Logger.warn("SipManager not ready - registration postponed");
            return;
        }
        // Settings are read at each start, so changed account details take effect on the next
        // registration.
        SipConfig cfg = config();
        fireRegistrationStarted();
        try {
            // The presence flag is true for any non-zero presence setting; the last argument is
            // always false here.
            sipService.register(cfg.userName, cfg.authUserName, cfg.domain, cfg.port, cfg.password, cfg.displayName,
                    VippieApplication.getSettings().getSipPresence() != 0, false);
        } catch (RemoteException e) {
            // Reported through onRegState, so that regState and the registration observers see a
            // failed result rather than a start with no end.
            onRegState(503, "Service Unavailable");
        }
    }

    /** Unregisters the account; the manager stays open. */
    public void unregister() {
        ISipService sipService = getService();
        // Cleared before the remote call, and also when no service is bound, so isRegistered()
        // turns false either way.
        regState = 0;
        if (sipService != null) {
            try {
                sipService.unregister();
            } catch (RemoteException e) {
                Logger.warn("SipManager unregister: " + e);
            }
        }
    }

    @Override
    public SipRequestHandler getRequestHandler() {
        return this;
    }

    /** Answers another user's presence subscription over SIP. */
    @Override
    public void respond(SipUri uri, boolean accept) throws SipException {
        ISipService sipService = getService();
        if (sipService == null) {
            throw new SipException("SIP service not bound");
        }
        try {
            // A non-zero result from the service means it had no request to answer for that URI.
            if (sipService.sendPresenceSubscribeResponse(uri.asString(), accept) != 0) {
                throw new SipException("No subscription request from " + uri);
            }
        } catch (RemoteException e) {
            throw new SipException(e);
        }
    }

    /** Asks to see another user's presence; it comes as SIP_PRESENCE once the user accepts. */
    public void subscribePresence(SipUri uri) {
        ISipService sipService = getService();
        try {
            // When not bound, nothing is sent and nothing is reported; the engine gets the bare
            // JID of uri.
            if (sipService != null) {
                sipService.subscribePresence(uri.getBareJid(), true);
            }
        } catch (RemoteException e) {
            Logger.warn("SipManager presence subscription: " + e);
        }
    }

    @Override
    public SipSession getSession() {
        return this;
    }

    /** Turns SIP on (and registers) or off, as the user chooses. */
    @Override
    public void setEnabled(boolean enabled) {
        // The choice is stored first; when SIP is turned off, this method only records the
        // setting.
        VippieApplication.setSipEnabled(enabled);
        if (enabled) {
            VippieApplication.register();
        }
    }

    public SipAudioManager getAudioManager() {
        return this;
    }

    @Override
    public boolean isMicMuted(int callId) {
        try {
            ISipService sipService = getService();
            // No binding and a failing service both read as not muted.
            return sipService != null && sipService.getCallMuteStatus(callId);
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void setMicMuted(int callId, boolean muted) {
        try {
            ISipService sipService = getService();
            if (sipService != null) {
                sipService.setCallMute(callId, muted);
            }
        } catch (RemoteException e) {
            Logger.warn("SipManager mute: " + e);
        }
    }

    @Override
    public boolean isSpeakerOn() {
        try {
            ISipService sipService = getService();
            // The same fallback applies: false when the service is missing or the remote call
            // fails.
            return sipService != null && sipService.getLoudspeakerStatus();
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void setSpeakerOn(boolean on) {
        try {
            ISipService sipService = getService();
            if (sipService != null) {
                sipService.setLoudspeakerStatus(on);
            }
        } catch (RemoteException e) {
            Logger.warn("SipManager loudspeaker: " + e);
        }
    }

    public synchronized void initialize() {
        // Creates the calls manager once; later connections reuse the same instance.
        if (callsManager == null) {
            callsManager = new SipCallsManager(context);
            callsManager.setSipManager(this);
        }
    }

    public SipCallsManager getCallsManager() {
        // Null until the service has connected once.
        return callsManager;
    }

    public void rejectCall(int callId) throws RemoteException {
        ISipService sipService = getService();
        // Nothing happens when not bound; a RemoteException goes to the caller.
        if (sipService != null) {
            sipService.rejectCall(callId);
        }
    }

    private static SipConfig config() {
        AppSettings settings = VippieApplication.getSettings();
        // Builds a new SipConfig from the current settings at each call; nothing is cached.
        return new SipConfig(settings.getUserName(), settings.getAuthUserName(), settings.getSipServer(), settings.getSipPort(),
                settings.getPassword(), settings.getDisplayName());
    }
}
