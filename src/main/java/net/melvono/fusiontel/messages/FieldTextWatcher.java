package net.melvono.fusiontel.messages;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a field of a SendButtonEnabler: each change of its text enables or disables the button.
 */
class FieldTextWatcher implements TextWatcher {

    private final SendButtonEnabler owner;

    FieldTextWatcher(SendButtonEnabler owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateButton();
    }
}
