/*
 * Turns edits in the social hub search box into filter calls on the social service; only
 * afterTextChanged does any work.
 */
package net.melvono.fusiontel.settings.social;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SocialHubActivity activity;

    SearchTextWatcher(SocialHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int
        start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while the box lacks focus are ignored, so text set from code while unfocused
        // doesn't refilter. An empty query clears the filter rather than filtering on the empty
        // string.
        if (activity.searchInput.isFocused()) {
            activity.searchText = s.toString();
            if (activity.searchText.equals(""))
                activity.socialService.clearFilter();
            else
                activity.socialService.setFilter(activity.searchText);
        }
    }
}
