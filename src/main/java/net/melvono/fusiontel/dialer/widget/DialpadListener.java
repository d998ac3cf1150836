package net.melvono.fusiontel.dialer.widget;

/**
 * Base listener interface used to notify main calling's screen about what's
 * going on in the calling's dialpad.
 */
public interface DialpadListener {
    /**
     * Method is called every time when user click the call button.
     */
    void onCallPressed();

    /**
     * Method is called every time when user types in a new character.
     *
     * @param character Character which have been typed in.
     * @param toneCode  Code of the tone which corresponds with the typed
     *                  character.
     */
    void onDigitEntered(String character, int toneCode);

    /**
     * Method is called every time when user interacts with the backspace
     * button of the dialpad.
     */
    void onBackspacePressed();
}
