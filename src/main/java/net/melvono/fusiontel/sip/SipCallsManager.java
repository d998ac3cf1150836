/*
 * Connects BaseCallsManager's call handling to the app by creating PhoneSipCall objects, carrying
 * out call actions on them and opening the call screens through intents. start registers four
 * receivers for app broadcasts about call state, media state, video mode and incoming video
 * offers, and stop unregisters them. Outgoing and incoming calls enter audio call mode and start
 * an activity carrying the call's details. An ended call leaves call mode, gets a call log entry
 * unless it already has one, and notifies the balance source. Static receivers bring in incoming
 * calls and phone state changes from outside.
 */
package net.melvono.fusiontel.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.voipswitch.media.audio.AudioController;
import com.voipswitch.sip.BaseCallsManager;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.CallSchedulingException;
import com.voipswitch.sip.SipCall;
import com.voipswitch.sip.SipCallException;
import com.voipswitch.sip.SipConfig;
import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import java.util.Calendar;

import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.balance.source.BalanceEvent;

public class SipCallsManager extends BaseCallsManager {

    /**
     * Created once per manager, so start and stop always register and unregister the same receiver
     * instances.
     */
    private BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
    private BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);
    private BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);
    private BroadcastReceiver incomingVideoOfferReceiver = new IncomingVideoOfferReceiver(this);

    /**
     * Fixed limit returned by getMaxCalls; nothing in this class changes it.
     */
    private int maxCalls = 4;
    /**
     * Set only in the constructor and used for system services, receivers, activity starts and
     * audio mode.
     */
    private Context context;

    /**
     * Maps the phone's call state as offhook 2, ringing 1 and idle 0; any other value also gives
     * 0.
     */
    @Override
    public int getNativeCallState() {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telMgr.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return 2;

            case TelephonyManager.CALL_STATE_RINGING:
                return 1;

            case TelephonyManager.CALL_STATE_IDLE:
                return 0;
        }

        return 0;
    }

    protected SipCallsManager(Context context) {
        Logger.info("SipCallsManager.create()");
        this.context = context;
    }

    /**
     * Every call made here is a PhoneSipCall, and several methods below cast to that type, so a
     * call of another type would throw ClassCastException.
     */
    @Override
    protected SipCall createCall(SipUri callee, int flags, boolean withVideo) {
        return new PhoneSipCall(callee, flags, withVideo);
    }

    @Override
    protected void start(SipConfig cfg) {
        // The base start runs first. Each registration has its own try, so one failure doesn't
        // skip the remaining receivers.
        super.start(cfg);

        try {
            context.registerReceiver(callStateReceiver, new IntentFilter("net.melvono.fusiontel.CALLSTATE_CHANGED"));
        } catch (Exception e) {
            Logger.warn("Error registering callStateReceiver - already registered?" + e);
        }
        try {
            context.registerReceiver(videoModeReceiver, new IntentFilter("net.melvono.fusiontel.VIDEOMODE_CHANGED"));
        } catch (Exception e) {
            Logger.warn("Error registering videoModeReceiver - already registered?" + e);
        }
        try {
            context.registerReceiver(incomingVideoOfferReceiver, new IntentFilter("net.melvono.fusiontel.INTENT_REMOTE_VIDEO_OFFER"));
        } catch (Exception e) {
            Logger.warn("Error registering incomingVideoOfferReceiver - already registered?" + e);
        }
        try {
            context.registerReceiver(mediaStateReceiver, new IntentFilter("net.melvono.fusiontel.MEDIASTATE_CHANGED"));
        } catch (Exception e) {
            Logger.warn("Error registering mediaStateReceiver - already registered?" + e);
        }
    }

    @Override
    protected void stop() {
        // Android throws IllegalArgumentException when unregistering a receiver that isn't
        // registered; each receiver is caught on its own so the others are still removed.
        super.stop();

        try {
            context.unregisterReceiver(callStateReceiver);
        } catch (Exception e) {
            Logger.warn("SipCallsManager error while unregistering receiver: " + e);
        }
        try {
            context.unregisterReceiver(videoModeReceiver);
        } catch (Exception e) {
            Logger.warn("SipCallsManager error while unregistering receiver: " + e);
        }
        try {
            context.unregisterReceiver(incomingVideoOfferReceiver);
        } catch (Exception e) {
            Logger.warn("SipCallsManager error while unregistering receiver: " + e);
        }
        try {
            context.unregisterReceiver(mediaStateReceiver);
        } catch (Exception e) {
            Logger.warn("SipCallsManager error while unregistering receiver: " + e);
        }
    }

    @Override
    public int getMaxCalls() {
        return maxCalls;
    }

    /**
     * Creates a new intent for the outgoing call action.
     *
     * @return outgoing call intent
     */
    public static Intent createOutgoingCallIntent() {
        // Builds only the intent, with no call extras, unlike the intent onOutgoingCall starts.
        Intent intent = new Intent("net.melvono.fusiontel.ACTION_SIP_OUTGOING_CALL");
        intent.setFlags(196608);
        return intent;
    }

    @Override
    protected void onOutgoingCall(Call call) {
        Intent intent = new Intent("net.melvono.fusiontel.ACTION_SIP_OUTGOING_CALL");
        intent.setFlags(335609856);
        // Extras go in before the activity starts; the base handler and the refresh run only after
        // the screen is launched.
        putCallExtras(call, intent);
        context.startActivity(intent);
        super.onOutgoingCall(call);
        refreshCalls();
    }

    @Override
    protected void onIncomingCall(Call call) {
        // Audio call mode is entered before the incoming screen opens; onCallEnded leaves it.
        AudioController.enterCallMode(context);
        Intent intent = new Intent("net.melvono.fusiontel.ACTION_SIP_INCOMING_CALL");
        intent.setFlags(335609856);
        putCallExtras(call, intent);
        context.startActivity(intent);
        super.onIncomingCall(call);
        refreshCalls();
    }

    /**
     * These keys are the only call data the started activity receives from this manager.
     */
    private void putCallExtras(Call call, Intent intent) {
        intent.putExtra("EXTRA_CALL_ID", call.getId());
        intent.putExtra("EXTRA_CALL_URI", call.getUri());
        intent.putExtra("EXTRA_CALL_TYPE", call.getType());
        intent.putExtra("EXTRA_CALL_STATE", call.getState());
        intent.putExtra("EXTRA_CALL_VIDEO", call.isVideo());
    }

    @Override
    protected void onCallEnded(SipCall call) {
        AudioController.exitCallMode(context);
        PhoneSipCall phoneSipCall = (PhoneSipCall) call;
        // A rejected call has its entry already; any other gets one: 0 outgoing, 1 incoming,
        // 2 not answered.
        if (!phoneSipCall.logged) {
            // Example: a call started at 1,000,000 ms and ended at 1,065,500 ms gives 65,500 ms,
            // which truncates to 65 s; a start time of 0 or less gives 0.
            int duration = call.getStartTime() > 0 ? (int) ((System.currentTimeMillis() - call.getStartTime()) / 1000) : 0;
            // An outgoing call logs 0 even if it was never answered; only incoming calls are split
            // by isAccepted.
            saveToCallLog(call.getUri(), phoneSipCall.incoming ? (phoneSipCall.isAccepted() ? 1 : 2) : 0, duration);
        }
        // Runs for every ended call, whether logged here or not, and before the base handler.
        VippieApplication.getServices().getBalanceSource().onEvent(BalanceEvent.ON_FINISH_CALL);
        super.onCallEnded(call);
    }

    @Override
    protected int makeCall(Call call) throws SipCallException {
        int id;
        PhoneSipCall phoneSipCall = (PhoneSipCall) call;
        AudioController.enterCallMode(context);
        try {
            Logger.debug("SipCallsManager making " + phoneSipCall);
            id = phoneSipCall.dial();

            Logger.info("SipCallsManager - makeCall - assigned call id: " + phoneSipCall);
        } catch (Exception e) {
            // Any failure from dial, checked or unchecked, is wrapped so that callers see only
            // SipCallException.
            throw new SipCallException(e);
        }
        // A negative id is treated as a failed dial, so a returned id is always zero or more.
        if (id < 0) {
            throw new SipCallException("PJSipCall: id < 0");
        }

        return id;
    }


    @Override
    protected void acceptCall(Call call, boolean video) throws SipCallException {
        SipCall phoneSipCall = (SipCall) call;
        // A repeated accept is logged and dropped, so a second accept never reaches the call.
        if (phoneSipCall.isAccepted()) {
            Logger.warn("SipCallsManager call accept ignored, already accepted: " + call);
        } else {
            phoneSipCall.accept(video);
        }
    }

    @Override
    protected void hangUpCall(Call call) throws SipCallException {
        ((SipCall) call).hangUp();
    }

    @Override
    protected void setCallHold(Call call, boolean hold) throws SipCallException {
        ((SipCall) call).setHold(hold);
    }

    @Override
    protected void sendDtmf(Call call, String digits) throws SipCallException {
        ((SipCall) call).sendDtmf(digits);
    }

    @Override
    protected void updateCall(Call call) throws SipCallException {
        ((SipCall) call).update();
    }

    @Override
    protected void transferCall(Call call, SipUri destination) throws SipCallException {
        ((SipCall) call).transfer(destination);
    }

    @Override
    protected void attendedTransfer(Call call, Call otherCall) throws SipCallException {
        ((PhoneSipCall) call).attendedTransfer((PhoneSipCall) otherCall);
    }

    /**
     * makeCall never returns a negative id, so -1 can't clash with a real call.
     */
    @Override
    protected int getInvalidCallId() {
        return -1;
    }

    @Override
    protected void rejectCall(Call call) {
        // Rejection goes through SipManager by id, not through the call object; a failure there is
        // only logged, and the call is still logged as not answered.
        int callId = ((SipCall) call).getId();
        Logger.debug("SipCallsManager - rejecting call: " + callId);
        try {
            SipManager.getInstance().rejectCall(callId);
            Logger.debug("SipCallsManager - call rejected: " + callId);
        } catch (Exception e) {
            Logger.warn("SipCallsManager - call reject error! " + e);
        }
        // Marking the call as logged stops onCallEnded from writing a second entry for the same
        // call.
        saveToCallLog(call.getUri(), 2, 0);
        ((PhoneSipCall) call).logged = true;
    }

    @Override
    protected void onCallStateChanged(Call call, int newState, int lastStatusCode) {
        // Every state change triggers the same refresh; nothing here depends on the new state.
        refreshCalls();
    }

    /** The screens and the notification learn of the calls' change. */
    private static void refreshCalls() {
        // A SipException is only logged, so a failed refresh never interrupts the call handling
        // that asked for it.
        try {
            VippieApplication.sipCallsManagerStateHolder.refresh();
        } catch (SipException e) {
            Logger.warn("SipCallsManager calls refresh: " + e);
        }
    }

    @Override
    public String getCallStatusText(Call call) {
        return ((SipCall) call).getStatusText();
    }

    /**
     * Stamps the entry with the current time, not the call's start; any failure is logged and
     * swallowed so that ending or rejecting a call goes on.
     */
    private static void saveToCallLog(SipUri callee, int action, int duration) {
        Logger.debug("SipCallsManager - saving call to call log: " + callee);
        try {
            VippieApplication.getInstance().addCallLogEntry(callee, action, duration,
                            Calendar.getInstance().getTime());
        } catch (Exception e) {
            Logger.error("SipCallsManager - error saving to call log: " + e);
        }
    }

    public static class IncommingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras, or getExtras returns null; the URI is read from
            // EXTRA_URI, not from the EXTRA_CALL_URI key that putCallExtras writes.
            int id = intent.getExtras().getInt("EXTRA_CALL_ID");
            String uri = intent.getExtras().getString("EXTRA_URI");
            boolean isVideoRequested = intent.getExtras().getBoolean("EXTRA_IS_VIDEO_CALL_REQUESTED");

            Logger.verbose("SipCallsManager: IncommingCallReceiver: id = " + id + " uri = " + uri + " isVideoRequested = " + isVideoRequested);

            SipManager sipManager = (SipManager) VippieApplication.getSipManager();
            // SipManager is initialized before it is asked for the calls manager, which the next
            // lines use without a null check.
            sipManager.initialize();
            SipCallsManager callsManager = sipManager.getCallsManager();
            PhoneSipCall call = (PhoneSipCall) callsManager.createCall(
                        SipUri.parse(uri), 0, isVideoRequested);
            // The id from the broadcast replaces the one createCall gave, so later actions on this
            // call use the id the broadcast supplied.
            call.setId(id);
            call.setState(2);
            try {
                callsManager.scheduleIncomingCall(call);
            } catch (CallSchedulingException e) {
                // A scheduling failure is only logged, and the call is dropped.
                Logger.warn("IncomingCallReceiver error scheduling incoming call: " + e);
            }
        }
    }

    public static class PhoneStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SipCallsManager callsManager = ((SipManager) VippieApplication.getSipManager())
                    .getCallsManager();
            // This receiver doesn't initialize SipManager, so a change that arrives before a calls
            // manager exists is ignored.
            if (callsManager != null) {
                callsManager.onPhoneStateChanged();
            }
        }
    }
}
