/*
 * Runs on the thread that created it; message 1 restores SerialInput's submit button to enabled
 * with its normal label, and other messages are ignored.
 */
package net.melvono.fusiontel;

import android.os.Handler;
import android.os.Message;

class SerialInputHandler extends Handler
{

	final SerialInput	serialInput;

	SerialInputHandler(SerialInput serialInput)
	{
		super();
		this.serialInput = serialInput;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			this.serialInput.submitButton.setEnabled(true);
			this.serialInput.submitButton.setText(R.string.serial_input_button);
			break;
		}
	}
}
