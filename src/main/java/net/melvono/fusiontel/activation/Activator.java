/*
 * Binds a handler, a code field and a callback once, so each activate() sends whatever the field
 * holds at that time.
 */
package net.melvono.fusiontel.activation;

import android.widget.TextView;

/**
 * Hands the code a field shows to the build's activation handler; the answer goes to the callback.
 */
public class Activator {
    private final ActivationHandler handler;
    private final TextView codeField;
    private final ActivationCallback callback;

    public Activator(ActivationHandler handler, TextView codeField, ActivationCallback callback) {
        this.handler = handler;
        this.codeField = codeField;
        this.callback = callback;
    }

    public void activate() {
        // Trimmed, so surrounding spaces never reach the handler; an empty field is still sent as
        // an empty code.
        handler.activate(codeField.getText().toString().trim(), callback);
    }
}
