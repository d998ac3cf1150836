/*
 * Opens AccountsActivity from the social hub whenever the view this listener is set on is clicked.
 */
package net.melvono.fusiontel.settings.social;

import android.content.Intent;
import android.view.View;

class OpenAccountsClickListener implements View.OnClickListener {
    final SocialHubActivity activity;
    OpenAccountsClickListener(SocialHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent preferencesIntent = new Intent(activity, AccountsActivity.class);
        activity.startActivity(preferencesIntent);
    }
}
