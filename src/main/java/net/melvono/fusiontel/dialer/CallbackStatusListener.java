/*
 * Forwards each status from CallbackManager to the activity's handler as message 1, so the views
 * change on that handler's thread.
 */
package net.melvono.fusiontel.dialer;

import net.melvono.fusiontel.balance.callback.CallbackListener;
import net.melvono.fusiontel.balance.callback.CallbackManager;

/**
 * Hands each callback state to the screen's handler (message 1, obj: the state).
 */
class CallbackStatusListener implements CallbackListener {

    final CallbackActivity activity;

    CallbackStatusListener(CallbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallbackStatus(CallbackManager.Status status) {
        // The message is obtained from the handler itself, so sendToTarget delivers it back to
        // that handler.
        activity.handler.obtainMessage(1, status).sendToTarget();
    }
}
