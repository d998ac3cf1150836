/*
 * Enables a view only while every watched EditText holds non-blank text. Each watched field gets
 * the same FieldTextWatcher, and the button state is recomputed on watch and unwatch. With no
 * fields watched, the view is enabled.
 */
package net.melvono.fusiontel.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SendButtonEnabler {

    private final Set editTexts = new CopyOnWriteArraySet();
    private final TextWatcher watcher = new FieldTextWatcher(this);
    private View view;

    public SendButtonEnabler(View button) {
        this.view = button;
    }

    public void watch(EditText editText) {
        editText.addTextChangedListener(watcher);
        editTexts.add(editText);

        updateButton();
    }

    public void unwatch(EditText editText) {
        // A field that was never watched is ignored and leaves the button as it is.
        if (editTexts.contains(editText)) {
            editText.removeTextChangedListener(watcher);
            editTexts.remove(editText);

            updateButton();
        }
    }

    final void updateButton() {
        if (allFilled()) {
            view.setEnabled(true);
        }
        else {
            view.setEnabled(false);
        }
    }

    private boolean allFilled() {
        // An empty set passes this loop and returns true.
        Iterator iterator = editTexts.iterator();
        while (iterator.hasNext()) {
            EditText editText = (EditText) iterator.next();
            // trim() makes text of only whitespace count as empty.
            String text = editText.getText().toString().trim();
            if (text.equals("")) {
                return false;
            }
        }
        return true;
    }
}
