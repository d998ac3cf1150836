/*
 * An EditText that is its own text watcher, editor-action listener and click listener. Every route
 * to a call ends in onClick and every edit ends in afterTextChanged, and both hand over to a
 * single DialpadListener.
 */
package net.melvono.fusiontel.dialer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.melvono.fusiontel.dialer.widget.DialpadListener;

/**
 * The home screen's number field: each change goes to the listener as the whole number with the
 * cursor's place; the call key, the keyboard's action and the call button (a click listener) call.
 */
public class NumberField extends EditText implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    private DialpadListener listener;

    public NumberField(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    public void setDialpadListener(DialpadListener listener) {
        this.listener = listener;
    }

    /**
     * Trimmed, so a field holding only spaces reads as empty.
     */
    public String getNumber() {
        return getText().toString().trim();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * onDigitEntered receives the whole text rather than one digit, and the cursor's start in
     * place of a tone code. With no listener set, edits go nowhere.
     */
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onDigitEntered(s.toString(), getSelectionStart());
        }
    }

    /**
     * Every editor action, whatever its actionId, places the call and is consumed.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onClick(v);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware call key is consumed here; every other key goes to EditText.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            onClick(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        if (listener != null) {
            listener.onCallPressed();
        }
    }
}
