/*
 * Checks that settings saved after a failed registration are used by the next one. The first
 * register() leaves a pending dialog, and its positive button starts SettingsActivity. The user
 * name and password typed there are saved, and the second register() must make the SIP server see
 * user 1002 registered.
 */
package net.melvono.fusiontel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the pending dialog opens the settings screen, and what is saved there registers next. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The rule provides sip.server, whose registrations the last wait checks.
     */
    @Rule
    public SipFixture sip = new SipFixture();

    @Test
    public void savedAccountIsWhatTheNextRegistrationUses() throws Exception {
        Activity front = Host.launch();
        VippieApplication.register();
        AlertDialog pending = (AlertDialog) VippieApplication.pendingDialog;
        pending.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until the app clears pendingDialog makes sure the click has been handled before
        // the next started activity is read from the shadow.
        Host.await(() -> VippieApplication.pendingDialog == null);
        Activity settings = Host.start(shadowOf(front).getNextStartedActivity());
        assertEquals(SettingsActivity.class, settings.getClass());

        ((EditText) settings.getWindow().getDecorView().findViewWithTag("settings_key_user_name")).setText("1002");
        ((EditText) settings.getWindow().getDecorView().findViewWithTag("settings_key_password")).setText("secret1002");
        ((SettingsActivity) settings).save();
        // A finishing screen shows that save() closed it; the second register() must then read the
        // stored account, not the one it had before.
        assertTrue(settings.isFinishing());
        VippieApplication.register();
        Host.await(() -> sip.server.isRegistered("1002"));
    }
}
