package net.melvono.fusiontel.dialer.widget;

import com.voipswitch.sip.Call;

/**
 * Listener used to be notified about user selecting a single call in the list.
 */
public interface CallSelectionListener {
    /**
     * Method is called every time when user selects a single call in the list.
     *
     * @param call     Call which was selected.
     * @param position Position of the selected call.
     * @param count    The number of calls.
     */
    void onCallSelected(Call call, int position, int count);
}
