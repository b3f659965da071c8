/*
 * Tests registration and password reset on RegisterOrResetActivity, which the log-in screen opens
 * from two different links, then logs in with the result. requestCode() asks for a code and reads
 * the one the cloud issued; fillAndSubmit() completes and submits the form; logIn() counts
 * password-login requests. EXISTING is registered once for the class with an old password: the
 * register test must find it taken, and the reset test replaces its password.
 */
package com.mibetro.midrive.app.start.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

/** Registering and resetting a forgotten password by verification code, from the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrResetActivityTest {
    private static final String LOGIN_PATH = "/accountApi/V3/userLoginPwd";
    /**
     * Registered once with oldpass1; the reset test changes its password, and the register test
     * uses it as a taken address.
     */
    private static final String EXISTING = "forgetful@example.com";

    private AppHost host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(EXISTING, "oldpass1");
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

    /** Asks for a code for the account on the form and returns it (null if none was issued). */
    private String requestCode(String account) {
        // The previous code for the account; only a code that differs from it counts as issued, so
        // the method returns null both when none exists and when no new one came.
        String before = StandIns.cloud().getLastVerifyCode(account);
        host.type("account", account);
        host.tap("verification_button");
        host.waitUntil(() -> {
            String code = StandIns.cloud().getLastVerifyCode(account);
            return code != null && !code.equals(before);
        }, Duration.ofSeconds(2));
        String code = StandIns.cloud().getLastVerifyCode(account);
        return code == null || code.equals(before) ? null : code;
    }

    private void fillAndSubmit(String code, String password) {
        host.type("verification_code", code);
        host.type("password", password);
        host.tap("submit");
        // One idle second lets the submit's answer be handled before the caller checks the screen
        // or the request log.
        AppHost.idle(Duration.ofSeconds(1));
    }

    private Activity logIn(String account, String password, boolean tickAgreement) {
        host.type("account", account);
        host.type("password", password);
        if (tickAgreement) {
            host.tap("agreement_and_privacy_checkbox");
        }
        long before = loginRequests();
        host.tap("login_button");
        host.waitUntil(() -> loginRequests() > before, Duration.ofSeconds(2));
        // Waits three seconds for MainActivity whether or not a request went out, so a refused
        // attempt costs the full wait.
        return host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
    }

    private long loginRequests() {
        return StandIns.cloud().getRequestedPaths().stream().filter(LOGIN_PATH::equals).count();
    }

    @Test
    public void registeringOpensMainAndTheNewAccountLogsInAgain() {
        // The register link opens RegisterOrResetActivity in its registration form.
        host.tap("regist_account");
        assertTrue(host.current() instanceof RegisterOrResetActivity);
        String code = requestCode("new.driver@example.com");
        assertNotNull("no code was sent", code);
        // Both boxes are compared in pixels with 24 dp times the display density.
        assertTrue("the agreement's check box is 24 dp", host.find("agreement_and_privacy_checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        assertTrue("the news check box is 24 dp", host.find("subscribed_checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        host.tap("agreement_and_privacy_checkbox");
        fillAndSubmit(code, "newpass1");

        Activity after = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(4));
        assertTrue("expected the main screen, got " + after, after instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertTrue(StandIns.cloud().isLoggedIn("new.driver@example.com"));

        // Logged out, the new account logs in with the password it was registered with.
        LoginManager2.getInstance().logout();
        assertTrue(host.waitFor(Duration.ofSeconds(1)) instanceof LoginActivity);
        assertFalse(LoginManager2.getInstance().isLoggedIn());
        // The password set at registration logs the new account in again.
        assertTrue(logIn("new.driver@example.com", "newpass1", true) instanceof MainActivity);
    }

    @Test
    public void resettingThePasswordReturnsToLoginWhereOnlyTheNewPasswordWorks() {
        // The forgotten-password link opens the same activity in its reset form.
        host.tap("forget_password");
        assertTrue(host.current() instanceof RegisterOrResetActivity);
        String code = requestCode(EXISTING);
        assertNotNull("no code was sent", code);
        fillAndSubmit(code, "newpass2");

        // A reset returns to LoginActivity, not to MainActivity.
        assertTrue(host.waitFor(Duration.ofSeconds(1)) instanceof LoginActivity);
        // The old password no longer works; this call ticks the agreement.
        assertTrue(logIn(EXISTING, "oldpass1", true) instanceof LoginActivity);
        // false here because the box ticked by the previous call is still ticked; the new password
        // must reach the main screen.
        assertTrue(logIn(EXISTING, "newpass2", false) instanceof MainActivity);
        assertTrue(StandIns.cloud().isLoggedIn(EXISTING));
    }

    @Test
    public void registeringNeedsTheAgreementANewAccountAndTheRightCode() {
        host.tap("regist_account");
        // A taken account gets no code.
        assertNull(requestCode(EXISTING));

        String code = requestCode("second.driver@example.com");
        assertNotNull(code);
        // Without the agreement nothing is sent.
        int sent = StandIns.cloud().getRequestedPaths().size();
        // The agreement is still unticked on this form.
        fillAndSubmit(code, "newpass3");
        assertEquals(sent, StandIns.cloud().getRequestedPaths().size());

        // A wrong code is refused by the cloud: no account, still on the form.
        host.tap("agreement_and_privacy_checkbox");
        // Types a code that cannot match: 111111 when the issued code is 000000, otherwise 000000.
        fillAndSubmit("000000".equals(code) ? "111111" : "000000", "newpass3");
        // The registration request did go out, so the refusal comes from the cloud, not from the
        // form.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/accountApi/V3/userRegist"));
        assertTrue(host.current() instanceof RegisterOrResetActivity);
        assertNull(StandIns.cloud().getAccount("second.driver@example.com"));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }
}
