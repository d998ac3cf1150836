package net.melvono.fusiontel.dialer.widget;

import android.view.View;

/**
 * Listener used to notify focus controller about one of the widgets being
 * clicked by the user.
 */
public interface ViewClickListener {
    /**
     * Method is called every time when one of the focus controller's widgets
     * is clicked by the user.
     *
     * @param view View which was clicked.
     */
    void onViewClicked(View view);
}
