package net.melvono.fusiontel.dialer.widget.buttons;

import android.content.Context;

import net.melvono.fusiontel.widget.Button;

/**
 * Button which can be identified using its numeric identification.
 */
public class IdButton extends Button {
	/**
	 * Identification associated with the current button.
	 */
	private int buttonId;

	/**
	 * @return Button's identification.
	 */
	public int getButtonId() {
		return buttonId;
	}

	/**
	 * Sets the identification for the current button.
	 *
	 * @param id Button's identification.
	 */
	public void setButtonId(int id) {
		buttonId = id;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		// Equality depends only on the button id; an object that is not an IdButton is not equal.
		if (obj instanceof IdButton && getButtonId() == ((IdButton) obj).getButtonId())
			equal = true;
		return equal;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getButtonId();
	}

	/**
	 * @see net.melvono.fusiontel.widget.Button#Button(android.content.Context)
	 */
	public IdButton(Context context) {
		super(context);
	}

}
