/*
 * Screen for entering an activation code. submitSerial locks the button and passes the field's
 * text, through an Activator, to the handler from VippieApplication.getServices(). The handler's
 * answer comes back through SerialInputActivationCallback. While the screen exists it also listens
 * for the SMS reader's ACTION_ACTIVATION_CODE broadcasts.
 */
package net.melvono.fusiontel;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import net.melvono.fusiontel.activation.ActivationCodeFromSmsBroadcastReceiver;
import net.melvono.fusiontel.activation.Activator;

/**
 * Asks for the serial (activation code) and submits it to the build's activation handler; a code
 * that comes by SMS is filled in and submitted at once (SerialInputReceiver).
 */
public class SerialInput extends Activity
{
	Handler handler = new SerialInputHandler(this);
	Button submitButton;
	EditText serialField;
	Activator activator;
	private final SerialInputReceiver receiver = new SerialInputReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serial_input);
		serialField = (EditText) findViewById(R.id.serialField);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new SerialInputClickListener(this));
		activator = new Activator(VippieApplication.getServices().getActivationHandler(), serialField,
				new SerialInputActivationCallback(this));
		// Registered in onCreate and unregistered in onDestroy, so codes are heard for the
		// activity's whole life, not only while it is visible. The two calls must stay paired, or
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(receiver, new IntentFilter(ActivationCodeFromSmsBroadcastReceiver.ACTION_ACTIVATION_CODE));
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** The button waits, with its label saying so, until the answer (SerialInputHandler). */
	void submitSerial()
	{
		// Disabled first so a second tap cannot send the same code again while the answer is
		// pending.
		submitButton.setEnabled(false);
		submitButton.setText(R.string.serial_input_checking);
		activator.activate();
	}

	void resetSerialField()
	{
		serialField.setText("");
	}
}
