/*
 * Forwards each balance update string unchanged to the dialer activity's onBalanceChanged, on the
 * thread the balance source calls it from.
 */
package net.melvono.fusiontel.dialer;

import net.melvono.fusiontel.balance.source.BalanceListener;

/**
 * A listener for account balance changes.
 */
class DialerCallbackListener implements BalanceListener {

    final DialerActivity activity;

    DialerCallbackListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBalanceChanged(String value) {
        activity.onBalanceChanged(value);
    }

}
