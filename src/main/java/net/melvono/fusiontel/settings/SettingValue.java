/*
 * Pairs a value read through SettingsEditor with its key, so the same object can both convert the
 * value and write a new one through the editor, which holds the write until commit().
 */
package net.melvono.fusiontel.settings;

/**
 * One stored setting: read it as text, number or flag; write it back through its editor.
 */
public class SettingValue {
    private final SettingsEditor editor;
    private final String key;
    private final Object value;

    SettingValue(SettingsEditor editor, String key, Object value) {
        this.editor = editor;
        this.key = key;
        this.value = value;
    }

    public String asString() {
        return value == null ? null : value.toString();
    }

    /**
     * Throws NumberFormatException when the value is missing or not a number.
     */
    public int asInt() {
        return value instanceof Integer ? (Integer) value : Integer.parseInt(asString());
    }

    public boolean asBoolean() {
        // parseBoolean gives true only for "true", in any letter case; null or any other text
        // gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(asString());
    }

    public void setBoolean(boolean b) {
        editor.putBoolean(key, b);
    }

    public void setValue(Object v) {
        if (v instanceof Boolean) {
            editor.putBoolean(key, (Boolean) v);
        } else {
            // Anything but a Boolean is stored as its text, so an Integer written here comes back
            // as a String, which asInt parses.
            editor.putString(key, v == null ? null : v.toString());
        }
    }
}
