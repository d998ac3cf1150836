/*
 * Takes an activation code delivered by broadcast under the extra key defined by
 * ActivationCodeFromSmsBroadcastReceiver, writes it into SerialInput's serial field, starts
 * activation and shows a short toast.
 */
package net.melvono.fusiontel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.melvono.fusiontel.activation.ActivationCodeFromSmsBroadcastReceiver;

class SerialInputReceiver extends BroadcastReceiver
{

	final SerialInput	serialInput;

	SerialInputReceiver(SerialInput serialInput)
	{
		super();
		this.serialInput = serialInput;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String serial = intent.getStringExtra(ActivationCodeFromSmsBroadcastReceiver.EXTRA_ACTIVATION_CODE);
		// A missing or empty code is ignored, so neither the field nor activation changes.
		if ((serial == null) || ("".equals(serial)))
		{
			return;
		}
		else
		{
			// The field is filled before activate() is called.
			serialInput.serialField.setText(serial);
			serialInput.activator.activate();
			Toast.makeText(serialInput, serialInput.getResources().getText(R.string.activation_sms_received), 0).show();
			return;
		}
	}
}
