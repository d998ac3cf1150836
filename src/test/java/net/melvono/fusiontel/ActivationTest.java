/*
 * Robolectric tests of activation. After a registration with the SipFixture account, the first
 * test checks that the activation handler the services report is the components' activation
 * manager, and that the serial screen refuses a code with a toast and stays open. The second test
 * triggers the licence handler directly and expects it to open SerialInput. It then checks that a
 * refused serial disables submit until the answer comes, after which the field is cleared and the
 * same toast shows.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.melvono.fusiontel.activation.ActivationTrigger;
import net.melvono.fusiontel.activation.Activator;
import net.melvono.fusiontel.activation.LicenseActivationHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the build's activation handler at registration, and the serial screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    @Rule
    public SipFixture sip = new SipFixture();

    @Test
    public void registrationConsultsTheBuildsHandlerAndItsSerialScreenRefusesTheCode() throws Exception {
        sip.account("1001", "secret1001");
        VippieApplication.register();
        // Waits until the registration monitor reports registered; assertions made before that
        // would race the registration.
        Host.await(() -> VippieApplication.getComponents().getRegistrationMonitor().isRegistered());
        // assertSame requires the very same object, not an equal one.
        assertSame(VippieApplication.getServices().getActivationHandler(), VippieApplication.getComponents().getActivationManager());

        SerialInput screen = (SerialInput) Host.start(new Intent(Host.app(), SerialInput.class));
        // A four-digit code that the screen is expected to refuse without closing.
        screen.serialField.setText("1234");
        screen.submitButton.performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.toast_serial_incorrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceServerRefusesTheSerial() throws Exception {
        sip.account("1001", "secret1001");
        LicenseActivationHandler licence = new LicenseActivationHandler();
        // Triggered without any registration; the handler must open SerialInput on its own.
        licence.onTrigger(ActivationTrigger.ON_SIP_REGISTRATION);
        // The next activity the app started, as Robolectric recorded it.
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SerialInput.class.getName(), opened.getComponent().getClassName());

        SerialInput screen = (SerialInput) Host.start(opened);
        // Replaces the screen's activator with one wired to the same licence handler, the screen's
        // field and a callback on this screen.
        screen.activator = new Activator(licence, screen.serialField, new SerialInputActivationCallback(screen));
        screen.serialField.setText("ANY-KEY-0000");
        screen.submitButton.performClick();
        // Disabled right after the click, while the answer is pending.
        assertFalse(screen.submitButton.isEnabled());
        // Waits for submit to be enabled again, which marks the answer's arrival.
        Host.await(() -> screen.submitButton.isEnabled());
        assertEquals(screen.getString(R.string.toast_serial_incorrect), ShadowToast.getTextOfLatestToast());
        // The refused serial is cleared from the field.
        assertEquals("", screen.serialField.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
