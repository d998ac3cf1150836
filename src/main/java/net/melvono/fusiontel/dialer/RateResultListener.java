/*
 * Bridges rate-check results to the screen by packing each answer into message 1 for the
 * activity's handler, so the views are updated on that handler's thread rather than the caller's.
 */
package net.melvono.fusiontel.dialer;

import net.melvono.fusiontel.balance.rate.CheckRateListener;

/**
 * Hands each rate answer to the screen's handler (message 1, obj: destination, rate, duration).
 */
class RateResultListener implements CheckRateListener {

    final CheckrateActivity activity;

    RateResultListener(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRateChecked(String prefix, String destination, String rate, String duration) {
        // The prefix is dropped; the order destination, rate, duration is what RateHandler reads
        // by index.
        activity.handler.obtainMessage(1, new String[] { destination, rate, duration }).sendToTarget();
    }
}
