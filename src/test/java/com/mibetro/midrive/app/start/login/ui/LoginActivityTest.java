/*
 * Tests password log-in on LoginActivity against one account that the class registers once.
 * logIn() fills the form, taps log-in and watches the cloud's count of password-login requests, so
 * a test can tell whether the form sent anything at all. Each test gets a new host that has
 * already left the splash for the log-in screen, and teardown resets it.
 */
package com.mibetro.midrive.app.start.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Only requests to this path count as log-in attempts.
     */
    private static final String LOGIN_PATH = "/accountApi/V3/userLoginPwd";

    private AppHost host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("driver@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }


    @Before
    public void openLogin() {
        host = new AppHost();
        host.launch();
        assertTrue(host.leaveSplash() instanceof LoginActivity);
    }

    /** Logs in through the form; waits for the answer if a request went out, else briefly. */
    private Activity logIn(String account, String password, boolean agree) {
        host.type("account", account);
        host.type("password", password);
        if (agree) {
            host.tap("agreement_and_privacy_checkbox");
        }
        // Taken just before the tap, so any increase comes from this attempt.
        long before = loginRequests();
        host.tap("login_button");
        // Waits up to two seconds for a new request; when the form sends none, as without the
        // agreement or with a short password, the wait runs out.
        host.waitUntil(() -> loginRequests() > before, Duration.ofSeconds(2));
        // Waits four seconds for the main screen only if a request went out; otherwise the timeout
        // is zero and the current activity comes straight back.
        return host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(loginRequests() > before ? 4 : 0));
    }

    private long loginRequests() {
        return StandIns.cloud().getRequestedPaths().stream().filter(LOGIN_PATH::equals).count();
    }

    @Test
    public void passwordLoginOpensMainAndTheLauncherThenGoesStraightThere() {
        Activity after = logIn("driver@example.com", "secret123", true);

        assertTrue("expected the main screen, got " + after, after instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertTrue(StandIns.cloud().isLoggedIn("driver@example.com"));

        // Opening the app again while logged in leads to the main screen, not to log-in.
        host.launch();
        assertTrue(host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6)) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() {
        long before = loginRequests();
        Activity after = logIn("driver@example.com", "wrong-password", true);

        assertTrue(after instanceof LoginActivity);
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        // Exactly one request: the wrong password is sent, and the cloud refuses it.
        assertEquals(before + 1, loginRequests());
    }

    @Test
    public void nothingIsSentWithoutTheAgreementOrWithAShortPassword() {
        long before = loginRequests();
        // First an unticked agreement, then a five-character password; neither adds a request.
        assertTrue(logIn("driver@example.com", "secret123", false) instanceof LoginActivity);
        assertTrue(logIn("driver@example.com", "12345", true) instanceof LoginActivity);

        assertEquals(before, loginRequests());
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }
}
