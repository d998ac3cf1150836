/*
 * Checks the SipService lifecycle under Robolectric: a boot broadcast starts it when an account
 * exists and auto start is on, its SIP engine registers with SipFixture's server, and releasing
 * the SIP manager stops it and unregisters. A second test makes the service's init wait on the
 * PJSIPWrapper class lock, stops the service meanwhile, and checks it ends neither running nor
 * initialised. A third sends boot broadcasts without an account and with auto start off and checks
 * the service stays down.
 */
package net.melvono.fusiontel.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import java.util.concurrent.CountDownLatch;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: SipService started at the phone's start, its engine registering, and torn down by SERVICE_DEINIT, unregistering. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
    /**
     * JUnit builds a new fixture for each test.
     */
    @Rule
    public SipFixture sip = new SipFixture();

    @Test
    public void bootStartsTheServiceWhichRegistersAndDeinitTearsItDown() throws Exception {
        sip.account("1001", "secret1001");
        // The boot broadcast must start the service, whose engine then registers 1001 with the
        // server.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.await(() -> sip.server.isRegistered("1001"));
        assertTrue(Host.isRunning(SipService.class));
        assertTrue(net.melvono.fusiontel.service.call.SipManager.isInitialized());
        assertTrue(VippieApplication.getSipManager().isRegistered());

        // Releasing the SIP manager must stop the service, leave the manager uninitialised and end
        // the server's registration of 1001.
        VippieApplication.releaseSipManager();
        Host.await(() -> !Host.isRunning(SipService.class));
        assertFalse(net.melvono.fusiontel.service.call.SipManager.isInitialized());
        assertFalse(sip.server.isRegistered("1001"));
    }

    @Test
    public void serviceStoppedWhileItsInitRunsIsLeftUninited() throws Exception {
        sip.account("1001", "secret1001");
        // The latch lets the test know the helper thread holds the lock before the service starts.
        CountDownLatch held = new CountDownLatch(1);
        // Holds the engine for a second, so the service's INIT waits in it.
        Thread engine = new Thread(() -> {
            // Code that synchronises on PJSIPWrapper.class blocks here until the one-second sleep
            // ends.
            synchronized (PJSIPWrapper.class) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ends the hold early
                }
            }
        });
        engine.start();
        held.await();
        Intent service = new Intent(Host.app(), SipService.class);
        Host.app().startService(service);
        Host.serve();
        // Waits until the service has registered its DeinitReceiver, so the stop comes while the
        // init is still held.
        Host.await(() -> shadowOf(Host.app()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof DeinitReceiver));
        Host.app().stopService(service);
        Host.serve();
        // Once the hold ends the init can go on; the extra 500 ms gives it time before the checks,
        // which need it to leave the manager uninitialised.
        engine.join();
        Thread.sleep(500);
        assertFalse(Host.isRunning(SipService.class));
        assertFalse(net.melvono.fusiontel.service.call.SipManager.isInitialized());
    }

    @Test
    public void bootWithAutoStartOffOrNoAccountLeavesTheServiceOff() throws Exception {
        // The first boot comes with no account set, the second with an account but auto start off;
        // neither may start the service.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        sip.account("1001", "secret1001");
        Host.preset("settings_key_service_auto_start", "false");
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Nothing signals that the service stayed down, so the sleep and an await on a true
        // condition give any start a chance before the check.
        Thread.sleep(300);
        Host.await(() -> true);
        assertFalse(Host.isRunning(SipService.class));
    }
}
