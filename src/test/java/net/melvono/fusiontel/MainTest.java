/*
 * Checks that a fresh launch with no SIP account lands on the SIP login screen and shows its "Log
 * in" text.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void firstRunOpensTheLoginScreen() throws Exception {
        Activity screen = Host.launch();
        assertEquals(SipLoginScreen.class, screen.getClass());
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Log in"));
    }
}
