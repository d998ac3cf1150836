/*
 * Serves as the base for SipService call broadcasts. onReceive finds the call by its id, lets the
 * subclass update the call in onCall, and then reports the call and its error code to the calls
 * manager.
 */
package net.melvono.fusiontel.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A SipService broadcast about one call (EXTRA_CALL_ID) of the calls manager; calls it doesn't
 * hold are left alone.
 */
abstract class CallReceiver extends BroadcastReceiver {

    final SipCallsManager callsManager;

    CallReceiver(SipCallsManager callsManager) {
        this.callsManager = callsManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra reads as -1.
        PhoneSipCall call = (PhoneSipCall) callsManager.findCall(intent.getIntExtra("EXTRA_CALL_ID", -1));
        if (call != null) {
            onCall(call, intent);
            // Runs after onCall so that the manager sees the state just set.
            callsManager.callStateChanged(call, call.getErrorCode());
        }
    }

    abstract void onCall(PhoneSipCall call, Intent intent);
}
