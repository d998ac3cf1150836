/*
 * On click, stores the trimmed prefix text on the activity and then starts its rate lookup, so the
 * field is set before lookupRate runs.
 */
package net.melvono.fusiontel.dialer;

import android.view.View;

/**
 * Looks up the rate of the typed prefix.
 */
class CheckRateClickListener implements View.OnClickListener {

    final CheckrateActivity activity;

    CheckRateClickListener(CheckrateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.prefix = activity.prefixEdit.getText().toString().trim();
        activity.lookupRate();
    }
}
