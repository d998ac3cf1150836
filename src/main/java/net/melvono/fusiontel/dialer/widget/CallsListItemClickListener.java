package net.melvono.fusiontel.dialer.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Notifies the calls list's selection listener about the call clicked by the user.
 */
class CallsListItemClickListener implements AdapterView.OnItemClickListener {
    final CallsList callsList;

    CallsListItemClickListener(CallsList callsList) {
        this.callsList = callsList;
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes callsList.callEntries directly, so that list must match the
        // adapter's rows.
        CallEntry entry = (CallEntry) callsList.callEntries.get(position);

        if (callsList.selectionListener != null) {
            // The count reported is the size of the entries list at click time.
            callsList.selectionListener.onCallSelected(entry.call, position, callsList.callEntries.size());
        }
    }
}
