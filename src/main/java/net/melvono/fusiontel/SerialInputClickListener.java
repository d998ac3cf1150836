/*
 * Forwards the submit button's click to SerialInput.submitSerial, adding no checks of its own.
 */
package net.melvono.fusiontel;

import android.view.View;

class SerialInputClickListener implements View.OnClickListener
{

	final SerialInput	serialInput;

	SerialInputClickListener(SerialInput serialInput)
	{
		super();
		this.serialInput = serialInput;
	}

	@Override
	public void onClick(View view)
	{
		this.serialInput.submitSerial();
	}
}
