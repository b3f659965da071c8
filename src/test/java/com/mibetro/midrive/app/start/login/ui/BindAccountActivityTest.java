/*
 * Covers the screens that a first Google sign-in opens when the Google user is linked to no
 * account: BindAccountActivity, then AddPasswordActivity, then MainActivity. Each test's setup
 * registers a fresh Google user with the cloud, signs in as that user and checks the bind screen's
 * title and hint. bind() then drives the code step and setPassword() the password step. Afterwards
 * the cloud is checked for which account, if any, now carries the Google user's id.
 */
package com.mibetro.midrive.app.start.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A first Google sign-in of a user no account links yet: bind an e-mail by code, set a password,
 * and arrive on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest {
    /**
     * The count of this path shows whether a channel registration was sent; the failing-input test
     * requires zero.
     */
    private static final String OAUTH_REGIST = "/accountApi/channel/oauthRegist";
    /**
     * Exists before any test; binding it brings up the conflict dialog.
     */
    private static final String OWNER = "owner@example.com";

    /**
     * Static so it keeps counting across the test instances JUnit creates, one per test method.
     */
    private static int users;

    private AppHost host;
    /** The Google user of this test, known to the cloud but linked to no account. */
    private String googleUser;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(OWNER, "secret123");
    }

    @Before
    public void signInWithGoogle() {
        host = new AppHost();
        host.launch();
        assertTrue(host.leaveSplash() instanceof LoginActivity);
        // Pre-increment runs before concatenation, so the first test gets google-new-user-1 and
        // the next google-new-user-2. A unique user per test keeps one test's binding from leaving
        // the next test's user already linked.
        googleUser = "google-new-user-" + ++users;
        // The token is the user id plus "-token", the same string the preset account hands over
        // below, so the cloud resolves the sign-in to this unlinked user.
        StandIns.cloud().addChannelUser("google", googleUser + "-token", googleUser);
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("new.user@gmail.com", googleUser + "-token"));
        host.tap("agreement_and_privacy_checkbox");
        host.tap("google_login_button");
        host.tap("new.user@gmail.com");
        // Three seconds for the sign-in round trip; on a timeout, the message shows which screen
        // appeared instead.
        Activity bind = host.waitUntil(() -> host.current() instanceof BindAccountActivity, Duration.ofSeconds(3));
        assertTrue("expected the bind screen, got " + bind, bind instanceof BindAccountActivity);
        // This build binds a phone number (or an e-mail): the page says so.
        assertEquals(bind.getString(R.string.bind_phone_title), ((android.widget.TextView) host.find("title")).getText().toString());
        assertEquals(bind.getString(R.string.login_account_hint), String.valueOf(((android.widget.EditText) host.find("account")).getHint()));
    }

    @After
    public void resetHost() {
        GoogleSignIn.setSignedInAccount(null);
        AppHost.reset();
    }

    /** Types the e-mail, has a bind code sent, types it and submits; returns the code (null if none came). */
    private String bind(String email, boolean rightCode) {
        // The code already on record for this e-mail, if any; only a code that differs from it
        // counts as newly sent, so an old code is never taken for a new one.
        String before = StandIns.cloud().getLastVerifyCode(email);
        host.type("account", email);
        host.tap("verification_button");
        // Polls up to two seconds for a new code for this address.
        host.waitUntil(() -> {
            String code = StandIns.cloud().getLastVerifyCode(email);
            return code != null && !code.equals(before);
        }, Duration.ofSeconds(2));
        String code = StandIns.cloud().getLastVerifyCode(email);
        // No new code means no request went out, so nothing is typed or submitted and the caller
        // gets null.
        if (code == null || code.equals(before)) {
            return null;
        }
        // For a wrong code, types a value that cannot match: 111111 when the issued code is
        // 000000, otherwise 000000.
        host.type("verification_code", rightCode ? code : ("000000".equals(code) ? "111111" : "000000"));
        host.tap("login_button");
        // Waits until the screen changes or a dialog shows, because binding an existing account
        // stops at a confirmation dialog.
        host.waitUntil(() -> !(host.current() instanceof BindAccountActivity) || ShadowDialog.getLatestDialog() != null,
                Duration.ofSeconds(2));
        return code;
    }

    private void setPassword(String password, String confirm) {
        host.type("password", password);
        host.type("passwordBottom", confirm);
        // Both fields are filled before the tap; a short password or a mismatch keeps the form, as
        // the failing-input test checks.
        host.tap("submit");
    }

    private long oauthRegisters() {
        return StandIns.cloud().getRequestedPaths().stream().filter(OAUTH_REGIST::equals).count();
    }

    @Test
    public void bindingANewEmailAndSettingAPasswordOpensMain() {
        assertNotNull(bind("first.login@example.com", true));
        // A new address leads to the password screen, and no account exists yet.
        assertTrue(host.current() instanceof AddPasswordActivity);
        setPassword("newpass1", "newpass1");

        Activity after = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5));
        assertTrue("expected the main screen, got " + after, after instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertTrue(StandIns.cloud().isLoggedIn("first.login@example.com"));
        // The new account now carries this test's Google user id under the google channel.
        assertEquals(googleUser, StandIns.cloud().getAccount("first.login@example.com").getChannelUserId("google"));
    }

    @Test
    public void bindingAHyphenatedEmailKeepsItsHyphen() {
        assertNotNull(bind("first-login@example.com", true));
        setPassword("newpass1", "newpass1");

        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5));
        assertEquals(googleUser, StandIns.cloud().getAccount("first-login@example.com").getChannelUserId("google"));
        // No account exists under the address with the hyphen stripped.
        assertNull(StandIns.cloud().getAccount("firstlogin@example.com"));
    }

    @Test
    public void anInvalidEmailAWrongCodeOrAnUnconfirmedPasswordBindNothing() {
        // Not an e-mail: no code is sent.
        int sent = StandIns.cloud().getRequestedPaths().size();
        host.type("account", "not-an-email");
        host.tap("verification_button");
        // An unchanged request total shows that the invalid address sent nothing.
        assertEquals(sent, StandIns.cloud().getRequestedPaths().size());

        // A wrong code keeps the bind screen.
        bind("second.login@example.com", false);
        assertTrue(host.current() instanceof BindAccountActivity);

        // The right one leads on (the code button still counts down and takes no tap: the code sent stands);
        // a short or unconfirmed password is not sent.
        host.waitFor(Duration.ofMillis(600));
        // Types the code actually issued for this address, which bind() was told not to submit.
        host.type("verification_code", StandIns.cloud().getLastVerifyCode("second.login@example.com"));
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof AddPasswordActivity, Duration.ofSeconds(2));
        assertTrue(host.current() instanceof AddPasswordActivity);
        // A five-character password and then a mismatched pair; neither sends a registration, so
        // no account is created.
        setPassword("12345", "12345");
        setPassword("newpass1", "newpass2");
        assertEquals(0, oauthRegisters());
        assertTrue(host.current() instanceof AddPasswordActivity);
        assertNull(StandIns.cloud().getAccount("second.login@example.com"));
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }

    @Test
    public void bindingAnExistingAccountLinksItAfterTheUserConfirms() {
        // OWNER already exists, so bind() returns once the conflict dialog appears.
        bind(OWNER, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no conflict dialog", dialog);
        // btn_right confirms linking the Google user to the existing account.
        dialog.findViewById(R.id.btn_right).performClick();

        Activity after = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5));
        assertTrue("expected the main screen, got " + after, after instanceof MainActivity);
        assertEquals(googleUser, StandIns.cloud().getAccount(OWNER).getChannelUserId("google"));
        assertTrue(StandIns.cloud().isLoggedIn(OWNER));
    }
}
