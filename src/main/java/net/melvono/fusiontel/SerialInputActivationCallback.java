/*
 * Receives the outcome of serial-number activation for SerialInput: on completion it moves on to
 * Main, otherwise it schedules the submit button's re-enabling and shows a toast for the kind of
 * failure.
 */
package net.melvono.fusiontel;

import android.content.Intent;
import android.widget.Toast;

import net.melvono.fusiontel.activation.ActivationCallback;
import net.melvono.fusiontel.request.ActivationResult;

class SerialInputActivationCallback implements ActivationCallback
{

	final SerialInput	serialInput;

	SerialInputActivationCallback(SerialInput serialInput)
	{
		super();
		this.serialInput = serialInput;
	}

	@Override
	public void onActivationDone(boolean finished, ActivationResult result)
	{
		if (finished)
		{
			// Starting Main and then finishing SerialInput removes the serial screen from the back
			// stack.
			serialInput.startActivity(new Intent(serialInput, Main.class));
			serialInput.finish();
		}
		else
		{
			// Message 1 makes SerialInputHandler re-enable the submit button after half a second.
			serialInput.handler.sendEmptyMessageDelayed(1, 500L);
			// Result codes other than OK, AUTH_FAIL and FAIL show no toast.
			switch (result.getResultCode())
			{
			case OK:
			case AUTH_FAIL:
				// Both OK and AUTH_FAIL on an unfinished activation clear the typed serial.
				serialInput.resetSerialField();
				switch (0)
				{
				case 4:
				case 6:
					Toast.makeText(serialInput, R.string.toast_serial_incorrect_op, 0).show();
					break;
				default:
					Toast.makeText(serialInput, R.string.toast_serial_incorrect, 0).show();
					break;
				}
				break;
			case FAIL:
				Toast.makeText(serialInput, R.string.regstate_server_error, 0).show();
				break;
			}
		}
	}

}
