/*
 * Creates one SharedPreferences.Editor with the store and keeps it for the store's lifetime, so
 * every put, from any SettingValue, piles up in it until commit(). Reads go through getAll() and
 * do not see pending puts. DEFAULTS supply a value for keys that nothing has stored yet.
 */
package net.melvono.fusiontel.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings store over one SharedPreferences file. Writes wait for commit().
 */
public class SettingsEditor {
    public static final String DEFAULT_TRANSPORT = "0";

    /** Values for keys whose readers take no default of their own. */
    private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

    static {
        DEFAULTS.put("settings_key_t1_timeout", "500");
        // Stored as a Boolean so that asBoolean takes it directly.
        DEFAULTS.put("settings_key_tunnel_use_next", Boolean.FALSE);
        DEFAULTS.put("settings_key_callthru_number", "");
    }

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SettingsEditor(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The stored value, else the default; null when there is neither.
     */
    public SettingValue getValue(String key) {
        Object value = preferences.getAll().get(key);
        if (value == null) {
            value = DEFAULTS.get(key);
        }
        // Unlike getSetting, a key with neither a value nor a default gives null instead of a
        // SettingValue.
        return value == null ? null : new SettingValue(this, key, value);
    }

    /**
     * The setting under key, to write even when nothing is stored yet.
     */
    public SettingValue getSetting(String key) {
        Object value = preferences.getAll().get(key);
        // Always returns a SettingValue; only the value inside it may be null.
        return new SettingValue(this, key, value != null ? value : DEFAULTS.get(key));
    }

    public boolean putString(String key, String value) {
        editor.putString(key, value);
        // Always returns true, because the write is only queued; commit reports the real outcome.
        return true;
    }

    public boolean putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return true;
    }

    public boolean commit() {
        // Returns false when the preferences could not be written.
        return editor.commit();
    }

    public static String getDefaultRingtone(Context context) {
        // Returns the default-ringtone URI, which follows whatever tone the system currently has
        // as its default.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
    }

    public static String getDefaultSmsRingtone(Context context) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    }
}
