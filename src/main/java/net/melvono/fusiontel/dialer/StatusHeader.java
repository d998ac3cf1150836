/*
 * Builds the home screen header in code as two stacked text lines; callers set each line's text
 * and switch the account line on or off, while the registration line always shows.
 */
package net.melvono.fusiontel.dialer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's header: the SIP registration state and, when shown, the account's state.
 */
public class StatusHeader extends LinearLayout {

    private final TextView registerState;
    private final TextView accountState;

    /**
     * The two-argument constructor lets the view be inflated from a layout; the account line
     * starts GONE and takes no space until setAccountStateVisible(true).
     */
    public StatusHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        registerState = new TextView(context);
        accountState = new TextView(context);
        accountState.setVisibility(GONE);
        addView(registerState);
        addView(accountState);
    }

    public void setRegisterStateText(String text) {
        registerState.setText(text);
    }

    public void setAccountStateText(String text) {
        accountState.setText(text);
    }

    public void setAccountStateVisible(boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so the header shrinks to one line.
        accountState.setVisibility(visible ? VISIBLE : GONE);
    }
}
