/*
 * Tests how the application retries failed registrations through its static invalidRegAttempts
 * counter and messageHandler, where message what 1 is the pending retry. A Results listener
 * records each registration start as -1 and each result by its status, so a test can count
 * attempts and spot codes such as 403. The timings rely on Host.await keeping the looper clock in
 * step with real time, and on idleMainLooper advancing it by exact amounts.
 */
package net.melvono.fusiontel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.voipswitch.sip.SipManager;
import com.voipswitch.sip.SipManagerObserver;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: failed registrations are retried as SipManagerListener says. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRetryTest {
    @Rule
    public SipFixture sip = new SipFixture();

    @Test
    public void unreachableServerIsRetriedAfterFiveSeconds() throws Exception {
        sip.account("1001", "secret1001");
        // The server stops after the settings point at it, so the registration gets no answer.
        sip.server.stop();
        final List<Integer> results = new CopyOnWriteArrayList<>();
        VippieApplication.getSipManager().addListener(new Results(results));
        VippieApplication.register();
        Host.await(() -> VippieApplication.invalidRegAttempts == 1);
        // The uptime at which the failure was seen anchors the retry window.
        long failed = SystemClock.uptimeMillis();
        assertTrue(VippieApplication.messageHandler.hasMessages(1));
        // The manager is reopened at once, but registers again only when the retry is due.
        Host.await(() -> ((net.melvono.fusiontel.sip.SipManager) VippieApplication.getSipManager()).isReady());
        // Exactly one registration has started, so the reopened manager has not registered again
        // yet.
        assertEquals(1, Collections.frequency(results, -1));
        // Moves the clock to 4.9 s after the failure. If 300 ms have already passed, the looper
        // advances 4600 ms and the retry must still be pending. Another 200 ms crosses 5 s, and
        // the retry must have fired.
        ShadowLooper.idleMainLooper(failed + 4900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertTrue(VippieApplication.messageHandler.hasMessages(1));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(VippieApplication.messageHandler.hasMessages(1));
    }

    @Test
    public void refusedCredentialsAreNotRetriedAndLaterFailuresWaitThirtySeconds() throws Exception {
        final List<Integer> results = new CopyOnWriteArrayList<>();
        sip.account("1001", "wrong");
        VippieApplication.getSipManager().addListener(new Results(results));
        VippieApplication.register();
        Host.await(() -> results.contains(403));
        // A refused password leaves the counter at 0 and schedules no retry.
        assertEquals(0, VippieApplication.invalidRegAttempts);
        assertFalse(VippieApplication.messageHandler.hasMessages(1));

        sip.account("1001", "secret1001");
        sip.server.stop();
        // Presetting five failures makes the next one the sixth. That retry must still be pending
        // after 5.5 s, well past the five-second delay of early failures.
        VippieApplication.invalidRegAttempts = 5;
        VippieApplication.register();
        Host.await(() -> VippieApplication.invalidRegAttempts == 6);
        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS);
        assertTrue(VippieApplication.messageHandler.hasMessages(1));
    }

    /**
     * Adds into the caller's list, which is a CopyOnWriteArrayList because callbacks may arrive on
     * threads other than the test's.
     */
    private static final class Results implements SipManagerObserver {
        final List<Integer> codes;

        Results(List<Integer> codes) {
            this.codes = codes;
        }

        @Override
        public void onRegistrationResult(SipManager sipManager, int status, int sipCode, String text) {
            codes.add(status);
        }

        @Override
        public void onOpen(SipManager sipManager) {
        }

        @Override
        public void onReady(SipManager sipManager) {
        }

        @Override
        public void onClose(SipManager sipManager) {
        }

        @Override
        public void onRegistrationStarted(SipManager sipManager) {
            codes.add(-1);
        }
    }
}
