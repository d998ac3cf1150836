/*
 * Tests provisioning login. The SIP login screen opens the provisioning screen for a result, and
 * the credentials go to the local server's web interface. A good password writes the server, port
 * and tunnel settings, and a wrong one shows the failure alert. The success test then hands the
 * result back to the SIP login screen and expects it to register with the provisioned values.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.melvono.fusiontel.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: provisioning login on LoginScreen (LoginTask) against the server stand-in's web requests. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningLoginTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private Activity provision(Activity sipLogin, String password) throws Exception {
        sipLogin.findViewById(R.id.provisioningButton).performClick();
        // peek, unlike get, leaves the for-result intent queued, so Host.returnResult can pop it
        // later and deliver the result.
        Activity login = Host.start(shadowOf(sipLogin).peekNextStartedActivityForResult().intent);
        ((EditText) login.findViewById(R.id.loginField)).setText("1001");
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void provisionedServerIsWrittenAndRegisteredWith() throws Exception {
        // Blanking the address and ports that SipFixture preset shows that the values checked
        // below come from provisioning.
        Host.preset("settings_key_sip_server", "");
        Host.preset("settings_key_sip_port", "");
        Host.preset("settings_key_sip_tunnel_remote_ip", "");
        Activity sipLogin = Host.launch();
        Activity login = provision(sipLogin, "secret1001");
        Host.await(login::isFinishing);
        AppSettings settings = VippieApplication.getSettings();
        String port = String.valueOf(sip.server.getSipPort());
        assertEquals("127.0.0.1", settings.getSipServer());
        // The provisioned SIP port and both tunnel ports must all equal the server's SIP port.
        assertEquals(sip.server.getSipPort(), settings.getSipPort());
        assertEquals("127.0.0.1", settings.getSipTunnelRemoteIp());
        assertEquals("127.0.0.1", settings.getSipTunnelLocalId());
        assertEquals(port, settings.getSettingsStore().getValue("settings_key_sip_tunnel_port").asString());
        assertEquals(port, settings.getSettingsStore().getValue("settings_key_sip_tunnel_remote_port").asString());

        // Delivering the provisioning screen's result to the SIP login screen is what leads it to
        // register and finish.
        Host.returnResult(sipLogin, login);
        Host.await(sipLogin::isFinishing);
        assertTrue(sip.server.isRegistered("1001"));
        assertFalse(settings.isFirstRun());
    }

    @Test
    public void refusedProvisioningShowsTheFailure() throws Exception {
        Activity login = provision(Host.launch(), "wrong");
        Host.await(() -> SipLoginTest.message() != null);
        assertEquals(Host.app().getString(R.string.regstate_authentification_error), SipLoginTest.message());
        // After a refusal the provisioning screen stays open for another try.
        assertFalse(login.isFinishing());
    }
}
