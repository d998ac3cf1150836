/*
 * Applies one calls snapshot to a CallsStateListener. It replaces the listener's current call list
 * and active call, then calls onFirstCalls on the first run for that listener, before
 * onCallsUpdated.
 */
package net.melvono.fusiontel.dialer;

import java.util.Arrays;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

class CallsUpdateRunnable implements Runnable {

    final CallsStateListener listener;
    final Call[] calls;
    final Call activeCall;

    CallsUpdateRunnable(CallsStateListener listener, Call[] calls,
            Call activeCall) {
        this.listener = listener;
        this.calls = calls;
        this.activeCall = activeCall;
    }

    public void run() {
        Logger.debug(String.format(
                "SipCallsManagerListener.onCalls: %s active:%s",
                Arrays.toString(calls), activeCall));

        listener.currentCalls.clear();
        for (Call call : calls) {
            listener.currentCalls.add(call);
        }
        listener.activeCall = activeCall;

        // The flag is cleared before onFirstCalls is called, so later runs go only to
        // onCallsUpdated unless the flag is set again.
        if (listener.firstUpdate) {
            listener.firstUpdate = false;
            listener.onFirstCalls(calls, activeCall);
        }

        listener.onCallsUpdated(calls, activeCall);
    }

}
