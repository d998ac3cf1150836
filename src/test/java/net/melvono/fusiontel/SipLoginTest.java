/*
 * Tests the first-run SIP login screen against the local server. A good password registers, clears
 * the first-run flag and starts the dialer with a balance flag. A wrong password, and then a
 * stopped server, each end in their own alert message. message is also used by the provisioning
 * test.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: first run, SIP login on SipLoginScreen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipLoginTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private Activity logIn(String user, String password) throws Exception {
        // Each call launches a fresh login screen, so the second attempt in the refusal test runs
        // on a new activity.
        Activity screen = Host.launch();
        ((EditText) screen.findViewById(R.id.loginField)).setText(user);
        ((EditText) screen.findViewById(R.id.passwordField)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        return screen;
    }

    @Test
    public void registeredLoginClearsTheFirstRunAndGoesHome() throws Exception {
        Activity screen = logIn("1001", "secret1001");
        Host.await(screen::isFinishing);
        assertTrue(sip.server.isRegistered("1001"));
        assertFalse(VippieApplication.getSettings().isFirstRun());
        // The dialer intent is read straight from the login screen's queue, because await serves
        // only the looper and services and does not pick up started activities.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals("net.melvono.fusiontel.dialer.DialerActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("BALANCE", false));
    }

    @Test
    public void refusedPasswordAndServerDownShowTheirDialogs() throws Exception {
        logIn("1001", "wrong");
        Host.await(() -> message() != null);
        assertEquals(Host.app().getString(R.string.regstate_authentification_error), message());
        assertTrue(VippieApplication.getSettings().isFirstRun());

        sip.server.stop();
        // Clearing the remembered alerts makes message null again, so the wait below sees only the
        // second attempt's dialog.
        ShadowAlertDialog.reset();
        logIn("1001", "secret1001");
        Host.await(() -> message() != null);
        assertEquals(Host.app().getString(R.string.regstate_authentification_server_error), message());
    }

    /** The message of the alert over the screen, once one has come after the progress dialog. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A progress dialog is also an AlertDialog, so while only the progress dialog has shown
        // the answer is null and await keeps waiting.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }
}
