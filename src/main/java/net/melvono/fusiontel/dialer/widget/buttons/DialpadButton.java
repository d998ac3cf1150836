package net.melvono.fusiontel.dialer.widget.buttons;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * Handles the press action for buttons on the dial pad of the dialer screen.
 * Every time the button is pressed, a character is added on the dialer screen.
 */
public class DialpadButton extends DisplayButton {

	/**
	 * Index of last changed/added character.
	 */
	int charIndex;
	/**
	 * Array of characters that are used in dialpad buttons.
	 */
	String[] characters;

	/**
	 * Sound pool used to produce dialpad's audio feedback, shared by every
	 * button instance.
	 */
	private static SoundPool soundPool;

	/**
	 * Handler used to cycle to the next character of the button after a delay.
	 * <p/>
	 * Examine {@link DialpadButton#scheduleNextCharacter()} to see it's
	 * intention.
	 */
	private Handler cycleHandler = new CycleHandler(this);

	public DialpadButton(Context context) {
		super(context);
	}

	public DialpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Schedules a call which causes the next character of the button to replace
	 * the displayed one after 600 ms.
	 */
	final void scheduleNextCharacter() {
		// Message code 1 must match CycleHandler and the removeMessages calls. Example for
		// {"2","A","B","C"} held down: 2, then A at 600 ms, B at 1200, C at 1800, 2 again at 2400.
		cycleHandler.sendEmptyMessageDelayed(1, 600L);
	}

	/**
	 * Sets characters restored for future display after pressing this particular
	 * button.
	 *
	 * @param characters Array containing characters associated with this
	 *                   particular button.
	 */
	public void setCharacters(String[] characters) {
		this.characters = characters;
	}

	/**
	 * Displays first button's character into the display.
	 * <p/>
	 * If button contains more than one character, cycling through them begins
	 * at this point.
	 *
	 */
	@Override
	public void onPress() {
		super.onPress();

		charIndex = 0;
		// characters must be set and non-empty before the first press; each press restarts at
		// index 0.
		appendText(characters[charIndex]);

		if (characters.length > 1) {
			scheduleNextCharacter();
		}
	}

	/**
	 * @see DisplayButton#onRelease()
	 */
	@Override
	public void onRelease() {
		super.onRelease();

		// Removing pending cycle messages stops cycling, so the character last shown stays on the
		// display.
		cycleHandler.removeMessages(1);
	}

	/**
	 * @see DisplayButton#onCancel()
	 */
	@Override
	public void onCancel() {
		super.onCancel();

		cycleHandler.removeMessages(1);
	}

	/**
	 * @see DisplayButton#onLongPress()
	 */
	@Override
	public boolean onLongPress() {
		return super.onLongPress();
	}

	/**
	 * Returns the sound pool used to provide audio feedback during the dialpad
	 * button's usage.
	 *
	 * @return Sound pool used to provide audio feedback.
	 */
	@Override
	public SoundPool getSoundPool() {
		return soundPool;
	}

	/**
	 * Sets the sound pool to be used during the dialpad button's usage.
	 *
	 * @param pool Sound pool to be used during the dialpad button's usage.
	 */
	public static void setSoundPool(SoundPool pool) {
		// Static setter that affects every DialpadButton, including ones already created.
		DialpadButton.soundPool = pool;
	}
}
