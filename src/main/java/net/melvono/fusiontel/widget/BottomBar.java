/*
 * A LinearLayout whose content comes from its listener: setEventHandler inflates the listener's
 * layout into the bar, routes each listed button's click back to the listener, and then lets the
 * listener set the bar up. Calling it again replaces the whole content.
 */
package net.melvono.fusiontel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar of buttons at the bottom of a screen: the screen (its BottomBarListener) gives the
 * buttons' layout and hears their clicks.
 */
public class BottomBar extends LinearLayout {

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the listener's buttons into the bar, hooks their clicks and lets the listener set them up. */
    public void setEventHandler(final BottomBarListener listener) {
        // Clears earlier content, so a second handler doesn't stack a second set of buttons.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(listener.getBottomBarLayout(), this, true);
        for (int id : listener.getBottomBarButtonIds()) {
            // Each id must name a view in the inflated layout; otherwise findViewById gives null
            // and this throws.
            findViewById(id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view must be this package's Button, or the cast fails at the
                    // click.
                    listener.onBottomButtonClick((Button) view);
                }
            });
        }
        // Called last, when the buttons exist and their clicks are already wired.
        listener.initBottomBar(this);
    }
}
