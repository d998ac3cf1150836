/*
 * The callback contract for BottomBar: setEventHandler calls getBottomBarLayout and
 * getBottomBarButtonIds first, and initBottomBar last.
 */
package net.melvono.fusiontel.widget;

/**
 * What a BottomBar shows and whom it tells of its buttons' clicks.
 */
public interface BottomBarListener {

    /** The bar's buttons are in place. */
    void initBottomBar(BottomBar bottomBar);

    /**
     * Receives the clicked view, which must be this package's Button.
     */
    void onBottomButtonClick(Button button);

    /** The layout of the bar's buttons. */
    int getBottomBarLayout();

    /** The ids of the layout's buttons whose clicks the listener hears. */
    int[] getBottomBarButtonIds();
}
