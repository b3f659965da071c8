/*
 * Tests SMS-code log-in on QuickLoginActivity, reached from the log-in screen. The class registers
 * one mobile-number account. Each test asks for a code, reads the code the cloud issued for that
 * number, and types either it or a different one. The correct code ends on MainActivity with the
 * number logged in; a wrong code or an e-mail address leaves the quick log-in screen in place.
 */
package com.mibetro.midrive.app.start.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Quick log-in with a mobile number and the SMS code, from the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
    /**
     * Serves both as the account's log-in and as the number the code goes to.
     */
    private static final String MOBILE = "13800000001";

    private AppHost host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(MOBILE, "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Before
    public void openQuickLogin() {
        host = new AppHost();
        host.launch();
        assertTrue(host.leaveSplash() instanceof LoginActivity);
        // The link is found by its visible text; the second that follows gives the new screen time
        // to open.
        host.tap("Log in with an SMS code");
        assertTrue(host.waitFor(Duration.ofSeconds(1)) instanceof QuickLoginActivity);
    }

    @Test
    public void smsCodeLoginReturnsToTheLoginScreenWhichOpensMain() {
        host.type("account", MOBILE);
        host.tap("verification_button");
        // Polls up to three seconds until the cloud has a code for the number.
        host.waitUntil(() -> StandIns.cloud().getLastVerifyCode(MOBILE) != null, Duration.ofSeconds(3));
        String code = StandIns.cloud().getLastVerifyCode(MOBILE);
        assertNotNull("no code was sent", code);

        host.type("verification_code", code);
        // Compares the height in pixels with 24 dp times the display density; at density 2.0, for
        // example, the box must be at least 48 px tall.
        assertTrue("the agreement's check box is 24 dp", host.find("agreement_and_privacy_checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        Activity after = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5));

        assertTrue("expected the main screen, got " + after, after instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertTrue(StandIns.cloud().isLoggedIn(MOBILE));
    }

    @Test
    public void aWrongCodeOrAnEmailAccountIsRefused() {
        host.type("account", MOBILE);
        host.tap("verification_button");
        host.waitUntil(() -> StandIns.cloud().getLastVerifyCode(MOBILE) != null, Duration.ofSeconds(3));
        // Types a code that cannot match: 111111 when the issued code is 000000, otherwise 000000.
        host.type("verification_code", "000000".equals(StandIns.cloud().getLastVerifyCode(MOBILE)) ? "111111" : "000000");
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        // Two idle seconds let the cloud's refusal arrive before the screen is checked.
        AppHost.idle(Duration.ofSeconds(2));
        assertTrue(host.current() instanceof QuickLoginActivity);

        // Quick log-in takes mobile numbers only: nothing is sent for an e-mail address.
        long sent = StandIns.cloud().getRequestedPaths().size();
        host.type("account", "driver@example.com");
        host.tap("verification_button");
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(sent, StandIns.cloud().getRequestedPaths().size());
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }
}
