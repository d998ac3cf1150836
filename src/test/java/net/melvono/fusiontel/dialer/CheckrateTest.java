/*
 * Checks the rate screen against account data held on the SIP side. A prefix passed in the intent
 * hides the prefix field and fills destination, rate and duration on its own. A prefix typed into
 * the field is checked through the button. An unknown prefix must leave all three values empty.
 */
package net.melvono.fusiontel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvono.fusiontel.Host;
import net.melvono.fusiontel.R;
import net.melvono.fusiontel.SipFixture;
import net.melvono.fusiontel.VippieApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: check rate against the server's rates and the account's balance. */
@RunWith(RobolectricTestRunner.class)
public class CheckrateTest {
    @Rule
    public SipFixture sip = new SipFixture();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void prefixGivesDestinationRateAndDurationAndCancelCloses() throws Exception {
        sip.account("1001", "secret1001");
        Activity screen = Host.start(new Intent(Host.app(), CheckrateActivity.class).putExtra("EXTRA_PREFIX", "442071"));
        // With a prefix in the intent, the field is gone and no click is needed to start the
        // check.
        assertEquals(View.GONE, screen.findViewById(R.id.checkrate_prefix).getVisibility());
        // Duration is filled last, so its text being non-empty marks the answer as shown.
        Host.await(() -> text(screen, R.id.checkrate_info_duration_value).length() > 0);
        assertEquals("London", text(screen, R.id.checkrate_info_destination_value));
        assertEquals("0.025", text(screen, R.id.checkrate_info_rate_value));
        assertEquals("8:20:0", text(screen, R.id.checkrate_info_duration_value));

        screen.findViewById(R.id.checkrate_btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownPrefixLeavesTheAnswerEmpty() throws Exception {
        sip.account("1002", "secret1002");
        Activity screen = Host.start(new Intent(Host.app(), CheckrateActivity.class));
        List<String> answered = new CopyOnWriteArrayList<>();
        // This listener only records which prefixes got an answer, so the test can tell when the
        // answer for 99 has arrived even though nothing visible changes.
        VippieApplication.getServices().getCheckRateService().addListener((prefix, destination, rate, duration) -> answered.add(prefix));
        ((TextView) screen.findViewById(R.id.checkrate_prefix)).setText("44");
        screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
        Host.await(() -> text(screen, R.id.checkrate_info_duration_value).length() > 0);
        assertEquals("0:13:20", text(screen, R.id.checkrate_info_duration_value));

        ((TextView) screen.findViewById(R.id.checkrate_prefix)).setText("99");
        screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
        Host.await(() -> answered.contains("99"));
        // Runs pending main-looper work after the answer, so any update it posts is applied before
        // the empty fields are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("", text(screen, R.id.checkrate_info_destination_value));
        assertEquals("", text(screen, R.id.checkrate_info_rate_value));
        assertEquals("", text(screen, R.id.checkrate_info_duration_value));
    }
}
