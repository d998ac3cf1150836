package net.melvono.fusiontel.dialer.widget;

import android.content.Context;

import java.util.List;

/**
 * Adapter used to connect given list of calls with the calls list view.
 */
class CallsListAdapter extends CallRowAdapter {

	/**
	 * Kept so the adapter can reach the owning calls list; rows come from the list passed to
	 * super.
	 */
	final CallsList callsList;
    /**
     * Creates new adapter for the given parameters.
     *
     * @param context    Context in which the adapter is working.
     * @param actualList Initial list of calls to be displayed.
     */
    CallsListAdapter(CallsList callsList, Context context, List actualList) {
        super(context, actualList);
        this.callsList = callsList;
    }

}
