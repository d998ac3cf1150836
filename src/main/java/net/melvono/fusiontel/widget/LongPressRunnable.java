/*
 * The Runnable a Button posts at touch-down; when it runs, it calls that button's onLongPress.
 */
package net.melvono.fusiontel.widget;

/**
 * The button has been held for the long-press time.
 */
class LongPressRunnable implements Runnable {

	final Button button;

	LongPressRunnable(Button button) {
		this.button = button;
	}

	public void run() {
		button.onLongPress();
	}
}
