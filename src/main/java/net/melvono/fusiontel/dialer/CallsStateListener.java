/*
 * Extends the calls listener. Each onCallsDetected runs the base handling, then posts a
 * CallsUpdateRunnable with the same calls to the given handler. Subclasses receive the snapshot
 * through the two abstract methods.
 */
package net.melvono.fusiontel.dialer;

import android.os.Handler;

import com.voipswitch.sip.Call;

import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.sip.SipCallsListener;

/**
 * Hears the calls manager's calls and applies each snapshot on the handler's thread
 * (CallsUpdateRunnable): the first once to onFirstCalls, then each to onCallsUpdated.
 */
abstract class CallsStateListener extends SipCallsListener {

    final List<Call> currentCalls = new ArrayList<Call>();
    Call activeCall;
    boolean firstUpdate = true;
    final Handler handler;

    CallsStateListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onCallsDetected(Call[] calls, Call activeCall) {
        super.onCallsDetected(calls, activeCall);
        // super runs first, on the caller's thread; only the subclass callbacks move to the
        // handler's thread.
        handler.post(new CallsUpdateRunnable(this, calls, activeCall));
    }

    abstract void onFirstCalls(Call[] calls, Call activeCall);

    abstract void onCallsUpdated(Call[] calls, Call activeCall);
}
