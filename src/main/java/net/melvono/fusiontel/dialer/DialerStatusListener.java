/*
 * Relays SIP register state changes to the dialer handler as message code 8 carrying the action
 * string. The data argument is not passed on.
 */
package net.melvono.fusiontel.dialer;

import android.os.Message;

import net.melvono.fusiontel.util.RegisterStateListener;

class DialerStatusListener implements RegisterStateListener {

    final DialerActivity activity;

    DialerStatusListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegisterStateChanged(String action, String data) {
        Message message = activity.handler
                .obtainMessage(8, action);
        activity.handler.sendMessage(message);
    }

}
