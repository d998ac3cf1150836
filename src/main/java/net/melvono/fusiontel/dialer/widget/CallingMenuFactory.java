package net.melvono.fusiontel.dialer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.voipswitch.util.Logger;

import java.util.ArrayList;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.dialer.widget.buttons.IdButton;

/**
 * Factory class used for populating contents of calling menu.
 */
public class CallingMenuFactory {
    /**
     * The buttons of each state: 0 incoming, 1 calling, 2 talking, 3 on hold, 4 a number typed
     * for another call, 5 two calls with the selected one talking, 6 the same on hold.
     */
    private static final int[][] STATE_BUTTONS = {
            { 9, 8 }, { 5, 4, 10 }, { 5, 4, 6, 3, 2, 10 }, { 5, 4, 7, 2, 10 }, { 1, 0 },
            { 5, 4, 6, 1, 10 }, { 5, 4, 7, 1, 10 } };

    private ArrayList entries;
    private CallingMenuListener listener;
    private Context context;
    private ScreenSize screenSize;
    private int state;

    /**
     * Prepares factory to create the calling menu's content.
     *
     * @param context Context which is passed in order to read configuration
     *                parameters from application resources.
     */
    public CallingMenuFactory(Context context) {
        // Screen size is read once here; later configuration changes are not picked up unless
        // setScreenSize is called.
        this.context = context;
        this.state = 0;
        this.entries = null;

        detectScreenSize();
    }

    private void detectScreenSize() {
        // The mask keeps only the size bits of screenLayout, so other layout flags do not affect
        // the switch.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                setScreenSize(ScreenSize.SMALL);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                setScreenSize(ScreenSize.NORMAL);
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                setScreenSize(ScreenSize.LARGE);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                setScreenSize(ScreenSize.XLARGE);
                break;
            // Undefined sizes fall through to NORMAL.
            default:
                setScreenSize(ScreenSize.NORMAL);
        }
        Logger.debug("CallingMenuContentFactory: detected screen size: " + getScreenSize().getLabel());
    }

    /**
     * Sets the listener which will be notified about widget interactions.
     *
     * @param listener Listener to be notified about widget interactions.
     */
    public void setListener(CallingMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Determines which button was pressed and then calls corresponding method
     * of {@link net.melvono.fusiontel.dialer.widget.CallingMenuListener}.
     *
     * @param id ID of the button which was pressed.
     */
    void dispatchButton(int id) {
        // With no listener set, every button press is dropped.
        if (listener == null) {
            return;
        }

        // Button ids 0 to 10 each map to one listener callback; any other id is ignored.
        switch (id) {
            case 0:
                listener.onCallCancel();
                break;
            case 1:
                listener.onCallSelect();
                break;
            case 2:
                listener.onAddCall();
                break;
            case 3:
                listener.onDtmf();
                break;
            case 4:
                listener.onSpeaker();
                break;
            case 5:
                listener.onMute();
                break;
            case 6:
                listener.onCallHold();
                break;
            case 7:
                listener.onCallResume();
                break;
            case 8:
                listener.onDeny();
                break;
            case 9:
                listener.onAccept();
                break;
            case 10:
                listener.onCallHangup();
                break;
        }
    }

    /**
     * Shows the buttons of the state (see STATE_BUTTONS; -1 for none) in the container. With two
     * calls, button 1 transfers; after a number is typed, it calls it.
     */
    public void createContent(ViewGroup container, int state) {
        this.state = state;
        container.removeAllViews();
        entries = new ArrayList();
        if (state < 0) {
            return;
        }
        String[] labels = context.getResources().getStringArray(R.array.calling_menu_labels);
        CallingMenuClickListener clickListener = new CallingMenuClickListener(this);
        for (int id : STATE_BUTTONS[state]) {
            IdButton button = new IdButton(context);
            button.setButtonId(id);
            button.setText(id == 1 && state != 4 ? context.getString(R.string.calling_menu_transfer) : labels[id]);
            button.setOnClickListener(clickListener);
            entries.add(button);
            container.addView(button);
        }
    }

    /**
     * Returns the factory's state.
     *
     * @return The factory's state.
     */
    public int getState() {
        return state;
    }

    /**
     * Releases factory's resources.
     */
    public void release() {
        // After release the factory holds no context, entries or listener, and dispatchButton does
        // nothing.
        this.context = null;
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        this.listener = null;
    }

    /**
     * Returns size of current screen.
     *
     * @return size of current screen
     */
    public ScreenSize getScreenSize() {
        return screenSize;
    }

    /**
     * Sets size of current screen
     *
     * @param screenSize - size of current screen
     */
    public void setScreenSize(ScreenSize screenSize) {
        this.screenSize = screenSize;
    }
}
