/*
 * Dialpad callbacks for the dialer. Each entered digit re-filters the contacts list with the given
 * characters, the call key dials, and backspace does nothing here.
 */
package net.melvono.fusiontel.dialer;

import net.melvono.fusiontel.dialer.widget.DialpadListener;

class DialerSearchListener implements DialpadListener {

    final DialerActivity activity;

    DialerSearchListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDigitEntered(String characters, int selection) {
        activity.contactsList.setFilter(characters);
    }

    @Override
    public void onBackspacePressed() {
    }

    @Override
    public void onCallPressed() {
        activity.dialNumber();
    }

}
