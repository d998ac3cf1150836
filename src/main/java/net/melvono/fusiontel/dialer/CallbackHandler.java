/*
 * Runs on its Looper's thread and takes message 1, which carries a CallbackManager.Status. It sets
 * the matching status text on the activity and enables the activity's controls again on ENDED or
 * FAILED.
 */
package net.melvono.fusiontel.dialer;

import android.os.Handler;
import android.os.Message;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.balance.callback.CallbackManager;

/**
 * Shows the callback's state; once it has ended or failed, the screen is idle again.
 */
class CallbackHandler extends Handler {

    /**
     * Indexed by the Status ordinal, so this order must follow the enum's declaration order; a
     * status whose ordinal is past the end throws.
     */
    private static final int[] STATUS_TEXTS = {
        R.string.callback_status_calling_source,
        R.string.callback_status_calling_destination,
        R.string.callback_status_connected,
        R.string.callback_status_ended,
        R.string.callback_status_failed
    };

    final CallbackActivity activity;

    CallbackHandler(CallbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than 1 are ignored.
        switch (msg.what) {
        case 1:
            CallbackManager.Status status = (CallbackManager.Status) msg.obj;
            activity.setStatusText(STATUS_TEXTS[status.ordinal()]);
            if (status == CallbackManager.Status.ENDED || status == CallbackManager.Status.FAILED) {
                activity.setControlsEnabled(true);
            }
            break;
        }
    }
}
