/*
 * Puts a rate answer on the check-rate screen: RateResultListener posts message 1 carrying a
 * three-string array, and handleMessage, running on this handler's thread, fills the destination,
 * rate and duration views from it.
 */
package net.melvono.fusiontel.dialer;

import android.os.Handler;
import android.os.Message;

/**
 * Shows a rate answer: destination, rate, and the duration as H:M:S (empty when there is none).
 */
class RateHandler extends Handler {

    final CheckrateActivity activity;

    RateHandler(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            String[] rate = (String[]) msg.obj;
            activity.destinationView.setText(rate[0]);
            activity.rateView.setText(rate[1]);
            // The raw duration goes through the activity's formatDuration before display.
            activity.durationView.setText(activity.formatDuration(rate[2]));
            break;
        }
    }
}
