/*
 * Extends the platform button with touch hooks for subclasses. onTouchEvent calls onPress,
 * onRelease or onCancel as the gesture goes, and a LongPressRunnable posted at touch-down calls
 * onLongPress if nothing removed it before the system's long-press timeout. The base hooks do
 * nothing, and the platform's own handling still runs for every event, so clicks work as usual.
 */
package net.melvono.fusiontel.widget;

import android.content.Context;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The app's button: a touch is told to its subclasses as press, release, cancel and long press
 * (held for the long-press time), besides the click a plain button makes.
 */
public class Button extends android.widget.Button {

	/**
	 * One runnable per button, so removeCallbacks can find and drop the pending long press.
	 */
	private final LongPressRunnable longPress = new LongPressRunnable(this);

	public Button(Context context) {
		super(context);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button gets no hooks, but the event still goes to the platform handler below.
		if (isEnabled()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onPress();
				// A lift or cancel before the timeout removes the runnable, so onLongPress never
				// runs; a lift after it still calls onRelease. Other actions, such as moves,
				// change nothing here.
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPress);
				onRelease();
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPress);
				onCancel();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void onPress() {
	}

	public void onRelease() {
	}

	public void onCancel() {
	}

	/** True when the long press is handled. */
	public boolean onLongPress() {
		return false;
	}

	/** The key tones' pool; none by default. */
	public SoundPool getSoundPool() {
		return null;
	}

	/** Draws the button again after its text changed. */
	public void refresh() {
		invalidate();
	}

	@Override
	public void onDetachedFromWindow() {
		// Drops a pending long press so it can't fire on a button that is no longer shown.
		removeCallbacks(longPress);
		super.onDetachedFromWindow();
	}
}
