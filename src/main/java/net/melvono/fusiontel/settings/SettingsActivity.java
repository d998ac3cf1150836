/*
 * Builds the SIP account form in code, one label, input type and key per field, each field
 * prefilled from AppSettings. save writes every field back through SettingsEditor, commits once
 * and closes the screen.
 */
package net.melvono.fusiontel.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/**
 * The SIP account's settings, one field each; Save writes them for the next registration.
 */
public class SettingsActivity extends Activity {
    /**
     * KEYS, LABELS, TYPES and the values array in onCreate are matched by index, so a field added
     * to one needs the same position in all four.
     */
    static final String[] KEYS = { "settings_key_user_name", "settings_key_password", "settings_key_auth_user_name",
            "settings_key_display_name", "settings_key_sip_server", "settings_key_sip_port" };
    private static final int[] LABELS = { R.string.settings_user_name, R.string.settings_password, R.string.settings_auth_user_name,
            R.string.settings_display_name, R.string.settings_sip_server, R.string.settings_sip_port };
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * The password variation hides the typed text, and the number class gives the port field a
     * numeric keyboard.
     */
    private static final int[] TYPES = { TEXT, TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, TEXT, TEXT,
            TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_NUMBER };

    /**
     * Filled in onCreate; save reads these fields, so it must not run before then.
     */
    private final EditText[] fields = new EditText[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        AppSettings settings = VippieApplication.getSettings();
        // The int port becomes its decimal text for the field.
        String[] values = { settings.getUserName(), settings.getPassword(), settings.getAuthUserName(), settings.getDisplayName(),
                settings.getSipServer(), String.valueOf(settings.getSipPort()) };
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < KEYS.length; i++) {
            TextView label = new TextView(this);
            label.setText(LABELS[i]);
            form.addView(label);
            fields[i] = new EditText(this);
            // The tag holds the field's key, but save itself looks up the keys by index.
            fields[i].setTag(KEYS[i]);
            fields[i].setInputType(TYPES[i]);
            fields[i].setText(values[i]);
            form.addView(fields[i]);
        }
        Button save = new Button(this);
        save.setText(R.string.settings_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(save);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    void save() {
        // Uses getSetting rather than getValue, because getValue returns null for a key that has
        // neither a stored value nor a default.
        SettingsEditor editor = VippieApplication.getInstance().getSettingsEditor();
        for (int i = 0; i < KEYS.length; i++) {
            // Every key is stored as trimmed text, the port included: " 5060 " becomes "5060",
            // which asInt later parses. An empty field stores "".
            editor.getSetting(KEYS[i]).setValue(fields[i].getText().toString().trim());
        }
        editor.commit();
        finish();
    }
}
