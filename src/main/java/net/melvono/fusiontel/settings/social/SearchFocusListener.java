/*
 * When the search box gains focus, copies its current text into the activity's searchText; losing
 * focus changes nothing.
 */
package net.melvono.fusiontel.settings.social;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final SocialHubActivity activity;

    SearchFocusListener(SocialHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.searchText = activity.searchInput.getText().toString();
        }
    }
}
