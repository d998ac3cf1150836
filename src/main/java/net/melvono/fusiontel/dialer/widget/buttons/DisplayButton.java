package net.melvono.fusiontel.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.melvono.fusiontel.widget.Button;

/**
 * Handles the press action for buttons involving a display for the dialer
 * screen. When press action is done, the event is displayed on a screen.
 */
public class DisplayButton extends Button {

	/**
	 * {@link TextView} of the dialer screen trough which user can see his input
	 * from the dialpad.
	 */
	private TextView display;

	public DisplayButton(Context context) {
		super(context);
	}

	public DisplayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the text view of the display where charactes should be shown on this
	 * particular button.
	 * 
	 * @param tw
	 *            TextView for current button.
	 */
	public void setTextView(TextView tw) {
		this.display = tw;
	}

	/**
	 * @return Returns the {@link TextView} on which characters are displayed
	 *         for the current button.
	 */
	public TextView getTextView() {

		return this.display;
	}

	/**
	 * Appends a character/string on the display TextView.
	 * 
	 * @param text
	 *            Character(s) to add on the display.
	 */
	public void appendText(String text) {
		display.append(text);
	}

	/**
	 * Deletes last entered character from display. If no character remains,
	 * the display text is set to null.
	 */
	public void deleteLastChar() {
		String text = display.getText().toString();
		// An empty display is left unchanged.
		if (text.length() == 0)
			return;

		String remaining = text.substring(0, text.length() - 1);

		// Removing the last remaining character sets the text to null instead of an empty string.
		if (remaining.length() <= 0)
			display.setText(null);
		else
			display.setText(remaining);
	}

	/**
	 * Clears the display text.
	 */
	public void clearText() {
		display.setText(null);
	}

	/**
	 * @see Button#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// After detaching, setTextView must be called again before any append, delete or clear.
		display = null;
	}
}
