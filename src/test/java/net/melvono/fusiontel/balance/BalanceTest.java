/*
 * Registers account 1001, listens to the balance source, and expects one report of 12.50 after
 * registration and a second one after an outgoing call ends.
 */
package net.melvono.fusiontel.balance;

import static org.junit.Assert.assertEquals;

import com.voipswitch.sip.SipUri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.sip.SipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the balance source gives the balance after login, and again after each call ends. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    @Rule
    public SipFixture sip = new SipFixture();

    @Test
    public void balanceComesAfterRegistrationAndAgainWhenACallEnds() throws Exception {
        sip.account("1001", "secret1001");
        VippieApplication.register();
        Host.await(() -> sip.server.isRegistered("1001"));
        // A thread-safe list, because the listener can add values off this thread while the await
        // condition here reads the size.
        List<String> shown = new CopyOnWriteArrayList<>();
        VippieApplication.getServices().getBalanceSource().addListener(shown::add);
        Host.await(() -> shown.size() == 1);
        assertEquals("12.50", shown.get(0));

        // Nothing in the test answers 1009; the second report is awaited once that call is over.
        SipManager.getInstance().getCallsManager().makeCall(SipUri.parse("1009"), false);
        Host.await(() -> shown.size() == 2);
        assertEquals("12.50", shown.get(1));
    }
}
