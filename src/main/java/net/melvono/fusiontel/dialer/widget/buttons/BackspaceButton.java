package net.melvono.fusiontel.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Handles backspace button pressed in the dialpad.
 * <p/>
 * <pre>
 *      short_pressed -&gt; character deleted
 *      long_pressed -&gt; all characters deleted
 * </pre>
 */
public class BackspaceButton extends DisplayButton {

	public BackspaceButton(Context context) {
		super(context);
	}

	public BackspaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @see DisplayButton#onPress()
	 */
	@Override
	public void onPress() {
		super.onPress();
	}

	/**
	 * Deletes the last character from the display.
	 * 
	 * @see DisplayButton#onRelease()
	 */
	@Override
	public void onRelease() {
		// A short press removes one character only when the button is released.
		super.onRelease();
		deleteLastChar();
	}

	/**
	 * @see DisplayButton#onCancel()
	 */
	@Override
	public void onCancel() {
		super.onCancel();
	}

	/**
	 * Deletes the whole display text.
	 * 
	 * @see DisplayButton#onLongPress()
	 */
	@Override
	public boolean onLongPress() {
		super.onLongPress();
		// Long press clears the whole display and returns true so the press counts as handled.
		clearText();
		return true;
	}

}
