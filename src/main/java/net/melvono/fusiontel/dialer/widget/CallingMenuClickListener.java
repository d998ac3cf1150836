package net.melvono.fusiontel.dialer.widget;

import android.view.View;

import net.melvono.fusiontel.dialer.widget.buttons.IdButton;

/**
 * {@link android.view.View.OnClickListener} used to handle clicking on every button in the menu.
 */
class CallingMenuClickListener implements View.OnClickListener {
    CallingMenuFactory factory;

    CallingMenuClickListener(CallingMenuFactory factory) {
        this.factory = factory;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The factory field must be set before the first click, and every view using this listener
        // must be an IdButton, or the cast fails.
        factory.dispatchButton(((IdButton) v).getButtonId());
    }
}
