/*
 * Builds a twelve-key keypad in code: a display row with a backspace, then four rows of three keys
 * taken from KEYS in order. The keys and the backspace edit the display, and this view watches the
 * display and reports each insertion to the DialpadListener. getNumber and clear read and reset
 * the same display.
 */
package net.melvono.fusiontel.dialer.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.dialer.widget.buttons.BackspaceButton;
import net.melvono.fusiontel.dialer.widget.buttons.DialpadButton;

/**
 * The keypad of the calling screen: its keys type into its display, and each typed key goes to
 * the listener with its DTMF tone code (0-9, 10 for *, 11 for #).
 */
public class Dialpad extends LinearLayout implements TextWatcher {
    /**
     * This order fixes both the layout (1-2-3, 4-5-6, 7-8-9, 0-*-#) and the tone code, which is
     * derived from a key's index.
     */
    private static final String KEYS = "1234567890*#";

    DialpadListener dialpadListener;
    private final TextView display;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        display = new TextView(context);
        display.setTextSize(24);
        BackspaceButton backspace = new BackspaceButton(context);
        backspace.setText(R.string.dialpad_backspace);
        backspace.setTextView(display);
        backspace.setOnClickListener(new DialpadBackspaceListener(this));
        // Zero width with weight 1 lets the display take all the width the backspace leaves.
        top.addView(display, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(backspace);
        addView(top);
        LinearLayout keys = null;
        for (int i = 0; i < KEYS.length(); i++) {
            // A new row starts at every third key, so indexes 0, 3, 6 and 9 each open a row; keys
            // is therefore set on the first pass before it is used.
            if (i % 3 == 0) {
                keys = new LinearLayout(context);
                addView(keys);
            }
            String key = KEYS.substring(i, i + 1);
            DialpadButton button = new DialpadButton(context);
            button.setCharacters(new String[] { key });
            button.setTextView(display);
            button.setText(key);
            keys.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The view listens to its own display, so text typed by any key reaches onTextChanged.
        display.addTextChangedListener(this);
    }

    public void setDialpadListener(DialpadListener listener) {
        dialpadListener = listener;
    }

    public String getNumber() {
        return display.getText().toString();
    }

    public void clear() {
        // Clearing inserts nothing, so count is 0 and the listener is not told.
        display.setText(null);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions count; a backspace deletion has count 0 and is not reported.
        if (count > 0 && dialpadListener != null) {
            String typed = s.subSequence(start, start + count).toString();
            // Index to tone: '1' at index 0 gives 1, '9' at 8 gives 9, '0' at 9 gives 0, while '*'
            // at 10 and '#' at 11 keep their index. Only the first inserted character picks the
            // code.
            int key = KEYS.indexOf(typed.charAt(0));
            dialpadListener.onDigitEntered(typed, key < 9 ? key + 1 : key == 9 ? 0 : key);
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
