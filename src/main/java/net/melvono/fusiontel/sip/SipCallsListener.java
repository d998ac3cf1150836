/*
 * Base class for hearing the calls list; the default only logs the number of calls and the active
 * one, so a subclass overrides onCallsDetected to react.
 */
package net.melvono.fusiontel.sip;

import com.voipswitch.sip.Call;
import com.voipswitch.util.Logger;

/**
 * Hears the calls of the calls manager (through VippieApplication.sipCallsManagerStateHolder): once
 * when added, then after each change, with the calls and the one the user is talking on.
 */
public abstract class SipCallsListener {

    protected void onCallsDetected(Call[] calls, Call activeCall) {
        // calls must not be null; activeCall may be null and is then logged as null.
        Logger.debug("SipCallsListener.onCallsDetected: " + calls.length + " active: " + activeCall);
    }
}
