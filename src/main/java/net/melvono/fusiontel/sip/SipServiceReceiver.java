/*
 * Dispatches the four service broadcasts that SipManager.open() subscribes to. Registration codes
 * go to the manager, subscription requests to a pending dialog, presence reports to the
 * PresenceManager, and anything else to onServiceInited. The receiver keeps no state of its own
 * beyond the manager it reports to.
 */
package net.melvono.fusiontel.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.voipswitch.sip.SipUri;

import net.melvono.fusiontel.PendingDialogs;
import net.melvono.fusiontel.VippieApplication;

/**
 * SipService's broadcasts for the app's SipManager: the engine is up, the registration state
 * changed, another user asks to see this one's presence, a watched user's presence came.
 */
class SipServiceReceiver extends BroadcastReceiver {
    final SipManager manager;

    SipServiceReceiver(SipManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.melvono.fusiontel.REGSTATE_CHANGED".equals(action)) {
            // A missing state extra reads as 0 (not registered); the info text may be null.
            manager.onRegState(intent.getIntExtra("EXTRA_REGSTATE", 0), intent.getStringExtra("EXTRA_REGSTATE_INFO"));
        } else if ("net.melvono.fusiontel.SIP_PRESENCE_SUBSCRIPTION_REQUEST".equals(action)) {
            PendingDialogs.showSubscriptionRequest(SipUri.parse(intent.getStringExtra("EXTRA_URI")));
        } else if ("net.melvono.fusiontel.SIP_PRESENCE".equals(action)) {
            // A missing status reads as 0, which removes the user from the subscribed set.
            VippieApplication.getInstance().getPresenceManager().onPresence(SipUri.parse(intent.getStringExtra("EXTRA_URI")),
                    intent.getIntExtra("EXTRA_STATUS", 0));
        } else {
            // Reached by both SERVICE_INITED and SERVICE_ALREADY_INITED, the two actions left in
            // the filter; onServiceInited binds only once.
            manager.onServiceInited();
        }
    }
}
