/*
 * Keeps its own list of calls, rebuilt from each snapshot the calls-state listener posts to the
 * main thread, plus one selected call. refresh pushes both to the call strip, the rows, the video
 * view, the keypad and the menu. Menu and keypad callbacks go through act, which works on the
 * selected call and then refreshes. When a snapshot is empty but a call is still kept, a posted
 * closer finishes the screen after CLOSE_DELAY, and onDestroy cancels it.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.voipswitch.sip.Call;
import com.voipswitch.sip.SipAudioManager;
import com.voipswitch.sip.SipCall;
import com.voipswitch.sip.SipUri;
import com.voipswitch.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.dialer.widget.CallSelectionListener;
import net.melvono.fusiontel.dialer.widget.CallingMenuFactory;
import net.melvono.fusiontel.dialer.widget.CallingMenuListener;
import net.melvono.fusiontel.dialer.widget.CallsList;
import net.melvono.fusiontel.dialer.widget.Dialpad;
import net.melvono.fusiontel.dialer.widget.DialpadListener;
import net.melvono.fusiontel.dialer.widget.VideoContent;
import net.melvono.fusiontel.sip.PhoneSipCall;
import net.melvono.fusiontel.sip.SipCallsManager;
import net.melvono.fusiontel.sip.SipManager;

/**
 * The calling screen (ACTION_SIP_OUTGOING_CALL, ACTION_SIP_INCOMING_CALL with the call's
 * EXTRA_CALL_ID): the calls with their state and duration (a tap selects one), the selected call's
 * video, the calls' rows with their buttons, the keypad and the calling menu for the selected
 * call. A failed call stays with the calls manager until retried or closed; the last call that
 * ended shows for a moment before the screen closes.
 */
public class CallingActivity extends Activity implements CallingMenuListener, CallSelectionListener, DialpadListener {

    /**
     * Delay in milliseconds before the closer runs, posted from onCallsUpdated.
     */
    static final int CLOSE_DELAY = 2000;

    private final Handler handler = new Handler();
    /**
     * Posted on handler, and removed before any new post and in onDestroy, so at most one is
     * pending.
     */
    private final Runnable closer = new Runnable() {
        public void run() {
            finish();
        }
    };
    /**
     * The calls shown, rebuilt on every update; it can keep a call that the latest snapshot no
     * longer holds.
     */
    private final List<Call> calls = new ArrayList<Call>();
    private SipCallsManager callsManager;
    private SipAudioManager audioManager;
    private CallsList callsList;
    private VideoContent videoContent;
    private Dialpad dialpad;
    private ViewGroup menu;
    private CallingMenuFactory menuFactory;
    private ContentViewCallsList content;
    private Call selectedCall;
    /**
     * True while the keypad types a number for a new call instead of sending DTMF; it selects menu
     * state 4 and keeps the keypad shown.
     */
    private boolean numberEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SipManager sipManager = SipManager.getInstance();
        callsManager = sipManager.getCallsManager();
        // Without a calls manager the screen closes before any view or listener is set, and
        // onDestroy allows for this by checking content.
        if (callsManager == null) {
            finish();
            return;
        }
        audioManager = sipManager.getAudioManager();
        setContentView(R.layout.calling);
        callsList = (CallsList) findViewById(R.id.calling_calls);
        callsList.setSelectionListener(this);
        videoContent = (VideoContent) findViewById(R.id.calling_video);
        dialpad = (Dialpad) findViewById(R.id.calling_dialpad);
        dialpad.setDialpadListener(this);
        menu = (ViewGroup) findViewById(R.id.calling_menu);
        menuFactory = new CallingMenuFactory(this);
        menuFactory.setListener(this);
        content = new ContentViewCallsList(this, (ListView) findViewById(R.id.calling_rows), callsManager, audioManager);
        VippieApplication.sipCallsManagerStateHolder.addListener(content);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending closer from calling finish after the screen is gone.
        handler.removeCallbacks(closer);
        // content is null only when onCreate returned early, and then nothing else was created to
        // release.
        if (content != null) {
            VippieApplication.sipCallsManagerStateHolder.removeListener(content);
            content.release();
            videoContent.showCall(null);
            menuFactory.release();
        }
        super.onDestroy();
    }

    /** The call the screen was opened for comes selected. */
    void onFirstCalls() {
        // If this call is not among the shown calls, the next onCallsUpdated replaces the
        // selection.
        selectedCall = callsManager.findCall(getIntent().getIntExtra("EXTRA_CALL_ID", -1));
    }

    void onCallsUpdated(Call[] current, Call activeCall) {
        // Snapshots are posted to the main thread, so one can arrive after the screen is
        // destroyed.
        if (isDestroyed()) {
            return;
        }
        List<Call> shown = new ArrayList<Call>();
        // A call from the previous list is carried over only when the new snapshot is empty and
        // the call is in state 5 and still active. Example: previous [A in state 5, active] with
        // snapshot [] gives [A]; snapshot [B] gives [B] alone.
        for (Call call : calls) {
            if (current.length == 0 && call.getState() == 5 && call.isActive()) {
                shown.add(call);
            }
        }
        shown.addAll(Arrays.asList(current));
        calls.clear();
        calls.addAll(shown);
        // The selection moves to the active call, or else to the last shown call, when it is
        // unset, gone, or in state 5 while another call is active. Example: the selected call
        // leaves, the list is [B, C] and there is no active call, so C is selected.
        if (selectedCall == null || !calls.contains(selectedCall) || (selectedCall.getState() == 5 && activeCall != null)) {
            selectedCall = activeCall != null ? activeCall : calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
        refresh();
        // Removing first restarts the delay on each empty snapshot that still keeps a call, and
        // cancels it once calls come back.
        handler.removeCallbacks(closer);
        // An empty list closes the screen at once; a kept call alone closes it after CLOSE_DELAY.
        if (calls.isEmpty()) {
            finish();
        } else if (current.length == 0) {
            handler.postDelayed(closer, CLOSE_DELAY);
        }
    }

    private void refresh() {
        callsList.setCalls(calls, selectedCall);
        content.setCalls(calls);
        videoContent.showCall(selectedCall);
        // && binds tighter than ||. The keypad shows while a number is typed, or stays shown if it
        // already was and the selected call is established; refresh never opens it otherwise.
        dialpad.setVisibility(numberEntry || dialpad.getVisibility() == View.VISIBLE && isTalking(selectedCall) ? View.VISIBLE : View.GONE);
        menuFactory.createContent(menu, menuState());
    }

    private static boolean isTalking(Call call) {
        return call != null && call.isEstablished();
    }

    /** The calling menu's state for the selected call (see CallingMenuFactory). */
    private int menuState() {
        // Codes: -1 for no call or state 5, 4 while typing a number, 0 for state 1, and 1 before
        // the call is established. After that, 2 or 3 with one talking call and 5 or 6 with more,
        // plus 1 when the selected call is on hold. Example: two established calls with the
        // selected one on hold give 5 + 1 = 6.
        if (selectedCall == null || selectedCall.getState() == 5) {
            return -1;
        }
        if (numberEntry) {
            return 4;
        }
        if (selectedCall.getState() == 1) {
            return 0;
        }
        if (!selectedCall.isEstablished()) {
            return 1;
        }
        return (talkingCalls().size() > 1 ? 5 : 2) + (selectedCall.isOnHold() ? 1 : 0);
    }

    /**
     * Established calls in list order; menuState counts them, and the transfer takes its other
     * party from them.
     */
    private List<Call> talkingCalls() {
        List<Call> talking = new ArrayList<Call>();
        for (Call call : calls) {
            if (isTalking(call)) {
                talking.add(call);
            }
        }
        return talking;
    }

    public void onCallSelected(Call call, int position, int count) {
        selectedCall = call;
        refresh();
    }

    /**
     * Each menu callback maps to one act code; 8 (deny) has no case of its own, so it hangs up
     * like 10.
     */
    public void onCallCancel() {
        act(0);
    }

    public void onCallSelect() {
        act(1);
    }

    public void onAddCall() {
        act(2);
    }

    public void onDtmf() {
        act(3);
    }

    public void onSpeaker() {
        act(4);
    }

    public void onMute() {
        act(5);
    }

    public void onCallHold() {
        act(6);
    }

    public void onCallResume() {
        act(7);
    }

    public void onDeny() {
        act(8);
    }

    public void onAccept() {
        act(9);
    }

    public void onCallHangup() {
        act(10);
    }

    /**
     * Does what the menu's button asks for the selected call. Select calls the typed number (the
     * talking call goes on hold), or with two calls transfers: the other call's party is asked to
     * call the selected call's party in this user's place (both calls end here).
     */
    private void act(int button) {
        Call call = selectedCall;
        // With nothing selected, no button does anything and no refresh runs.
        if (call == null) {
            return;
        }
        try {
            switch (button) {
            case 0:
                // Ends number entry and hides the keypad without placing a call.
                numberEntry = false;
                dialpad.setVisibility(View.GONE);
                break;
            case 1:
                if (numberEntry) {
                    // Cleared before the number is read, so the refresh after this shows the
                    // selected call's menu again instead of state 4.
                    numberEntry = false;
                    String number = dialpad.getNumber();
                    if (number.length() > 0) {
                        // An established call goes on hold before the new call is placed, unless
                        // it is already held.
                        if (isTalking(call) && !call.isOnHold()) {
                            ((SipCall) call).setHold(true);
                        }
                        callsManager.makeCall(SipUri.parse(number), false);
                    }
                } else {
                    List<Call> talking = talkingCalls();
                    // What remains is the talking calls other than the selected one, and its first
                    // entry is the transfer's other party.
                    talking.remove(call);
                    ((PhoneSipCall) talking.get(0)).attendedTransfer((PhoneSipCall) call);
                }
                break;
            case 2:
                numberEntry = true;
                dialpad.clear();
                dialpad.setVisibility(View.VISIBLE);
                break;
            case 3:
                dialpad.setVisibility(dialpad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 4:
                audioManager.setSpeakerOn(!audioManager.isSpeakerOn());
                break;
            case 5:
                // Mute is kept per call id, so only the selected call's mute toggles.
                audioManager.setMicMuted(call.getId(), !audioManager.isMicMuted(call.getId()));
                break;
            case 6:
            case 7:
                ((SipCall) call).setHold(button == 6);
                break;
            case 9:
                callsManager.answer(call, false);
                break;
            default:
                callsManager.hangup(call);
            }
        } catch (Exception e) {
            Logger.error("CallingActivity calling menu " + button + ": " + e);
        }
        refresh();
    }

    /** A key of the keypad: a DTMF tone in the talking call, unless a number is being typed. */
    public void onDigitEntered(String character, int toneCode) {
        // Also skipped when nothing is selected, since isTalking returns false for null.
        if (!numberEntry && isTalking(selectedCall)) {
            try {
                ((SipCall) selectedCall).sendDtmf(character);
            } catch (Exception e) {
                Logger.error("CallingActivity DTMF: " + e);
            }
        }
    }

    public void onBackspacePressed() {
    }

    /**
     * Outside number entry the call key does nothing on this screen.
     */
    public void onCallPressed() {
        if (numberEntry) {
            onCallSelect();
        }
    }
}
