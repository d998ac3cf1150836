/*
 * afterTextChanged is used because it runs once per edit with the new text already in place; the
 * two earlier callbacks stay empty, so each edit triggers updateButton exactly once.
 */
package net.melvono.fusiontel.messages;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Has the enabler check its fields again after each change of a watched field.
 */
class FieldTextWatcher implements TextWatcher {

    final SendButtonEnabler enabler;

    FieldTextWatcher(SendButtonEnabler enabler) {
        this.enabler = enabler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        enabler.updateButton();
    }
}
