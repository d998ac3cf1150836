package net.melvono.fusiontel.dialer.widget.buttons;

import android.os.Handler;
import android.os.Message;

/**
 * Handler used to cycle through multiple characters associated with the dialpad
 * button, when user presses more than one time
 */
class CycleHandler extends Handler {

	final DialpadButton button;

	CycleHandler(DialpadButton button) {
		this.button = button;
	}

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// Delete last selected character.
			button.deleteLastChar();

			// Display next character.
			button.charIndex++;
			// Wraps back to the first character after the last one.
			if (button.charIndex >= button.characters.length) {
				button.charIndex = 0;
			}
			button.appendText(button.characters[button.charIndex]);

			button.refresh();

			// Rescheduling keeps the cycle going until release or cancel removes message 1.
			button.scheduleNextCharacter();
		}
	}

}
