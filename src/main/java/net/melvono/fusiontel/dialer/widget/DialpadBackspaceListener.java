package net.melvono.fusiontel.dialer.widget;

import android.view.View;

/**
 * Listener used to handle backspace button's events during
 * the call.
 */
class DialpadBackspaceListener implements View.OnClickListener {
    final Dialpad dialpad;

	DialpadBackspaceListener(Dialpad dialpad) {
        this.dialpad = dialpad;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The dialpad listener is read at click time, so later changes apply and a null listener
        // is ignored.
        if (dialpad.dialpadListener != null) {
            dialpad.dialpadListener.onBackspacePressed();
        }
    }
}
