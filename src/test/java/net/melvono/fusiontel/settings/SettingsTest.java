/*
 * Checks AppSettings in a fresh Robolectric app. Keys never written must read their defaults.
 * Values written through the app's SettingsEditor and committed must read back as typed values.
 */
package net.melvono.fusiontel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.melvono.fusiontel.VippieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void unsetKeysReadTheirDefaults() {
        AppSettings settings = VippieApplication.getSettings();
        assertEquals(500, settings.getT1Timeout());
        assertEquals("sip.voip.example", settings.getSipServer());
        assertEquals(5060, settings.getSipPort());
        assertTrue(settings.isFirstRun());
        // An unset callthru number reads as an empty string rather than null.
        assertEquals("", SettingsManagerImpl.getInstance().getCallthruNumber());
    }

    @Test
    public void whatTheAppEditorWritesTheSettingsRead() {
        SettingsEditor editor = VippieApplication.getInstance().getSettingsEditor();
        editor.getSetting("settings_key_sip_server").setValue("127.0.0.1");
        // The port goes in as a string and the first-run flag as a boolean; the getters must give
        // back the int 5070 and false.
        editor.getSetting("settings_key_sip_port").setValue("5070");
        editor.getSetting("settings_key_first_run").setValue(false);
        // commit() comes before any read, so these checks show only that committed values are
        // visible, not uncommitted ones.
        editor.commit();
        AppSettings settings = VippieApplication.getSettings();
        assertEquals("127.0.0.1", settings.getSipServer());
        assertEquals(5070, settings.getSipPort());
        assertFalse(settings.isFirstRun());
    }
}
