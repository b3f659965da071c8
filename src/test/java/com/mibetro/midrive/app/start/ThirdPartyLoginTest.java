/*
 * Drives the log-in screen through four third-party sign-ins and checks that each ends on
 * MainActivity with the linked account logged in on the cloud. Class setup registers one account
 * and, for each channel, a channel user reached by a token and linked to that account. Each test
 * presets what that channel's SDK class hands back, taps through the screens AppHost shows, and
 * waits for the main screen. Teardown clears every preset sign-in and resets the host, so the next
 * test starts again from a launch that must reach the log-in screen.
 */
package com.mibetro.midrive.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Google, Facebook, WeChat and Xiaomi sign-in from the log-in screen, for channel users already
 * linked to an account: the SDK stand-ins hand the app the user a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * The one account every channel user is linked to; the StandIns.cloud().isLoggedIn assertions
     * check this address.
     */
    private static final String ACCOUNT = "linked@example.com";

    private AppHost host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, "secret123");
        // Each pair is a channel name and the token its SDK returns, e.g. {"wechat", "wx-code"}.
        String[][] users = {{"google", "google-id-token"}, {"facebook", "fb-access-token"},
                {"wechat", "wx-code"}, {"xiaomi", "mi-access-token"}};
        for (String[] user : users) {
            // The user id is the channel name plus "-user", e.g. "wechat-user"; registering and
            // linking use the same id, so a sign-in with the token resolves to ACCOUNT.
            StandIns.cloud().addChannelUser(user[0], user[1], user[0] + "-user");
            StandIns.cloud().linkChannelUser(ACCOUNT, user[0], user[0] + "-user");
        }
    }

    @Before
    public void openLogin() {
        // A new host for each test; leaveSplash must land on LoginActivity before any tap.
        host = new AppHost();
        host.launch();
        assertTrue(host.leaveSplash() instanceof LoginActivity);
    }

    @After
    public void resetHost() {
        // Nulls the preset user of all four channels so that none carries over into the next test.
        GoogleSignIn.setSignedInAccount(null);
        LoginManager.setSignedInUser(null, null);
        WXAPIFactory.setSignedInCode(null);
        XiaomiOAuthorize.setSignedInAccessToken(null);
        AppHost.reset();
    }

    private Activity awaitMain() {
        // Waits up to five seconds for MainActivity; callers check the type of the returned
        // activity themselves.
        return host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5));
    }

    private long requests(String path) {
        // Counts exact matches of the path in the cloud's request log, e.g. 1 for wechatLogin
        // after one WeChat sign-in.
        return StandIns.cloud().getRequestedPaths().stream().filter(path::equals).count();
    }

    @Test
    public void googleSignInOfALinkedUserOpensMain() {
        // The preset account carries the id token registered in setup, which ties this Google user
        // to ACCOUNT.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("someone@gmail.com", "google-id-token"));
        // The agreement box comes before the button; unticked, the Google button stays on
        // LoginActivity, as the cancel test checks.
        host.tap("agreement_and_privacy_checkbox");
        assertTrue(host.tap("google_login_button") instanceof SignInHubActivity);
        // Picking the account by its e-mail completes the sign-in with the preset account.
        host.tap("someone@gmail.com");

        assertTrue(awaitMain() instanceof MainActivity);
        assertTrue(LoginManager2.getInstance().isLoggedIn());
        assertTrue(StandIns.cloud().isLoggedIn(ACCOUNT));
    }

    @Test
    public void facebookLoginOfALinkedUserOpensMain() {
        LoginManager.setSignedInUser("fb-access-token", "facebook-user");
        host.tap("agreement_and_privacy_checkbox");
        assertTrue(host.tap("fb_login_button") instanceof FacebookActivity);
        // Confirming on the Facebook page hands back the preset token.
        host.tap("Continue as facebook-user");

        assertTrue(awaitMain() instanceof MainActivity);
        assertTrue(StandIns.cloud().isLoggedIn(ACCOUNT));
    }

    @Test
    public void wechatAndXiaomiLoginsOfLinkedUsersOpenMain() {
        WXAPIFactory.setSignedInCode("wx-code");
        // Neither the WeChat nor the Xiaomi button opens a page of its own here: each sign-in runs
        // on the preset value.
        host.tap("login_by_wechat_button");
        assertTrue(awaitMain() instanceof MainActivity);
        // Exactly one wechatLogin request shows the sign-in went through that channel's endpoint.
        assertEquals(1, requests("/accountApi/channel/wechatLogin"));

        // Logged out again, the Xiaomi channel logs the same account in.
        LoginManager2.getInstance().logout();
        // The log-in screen must be back within a second before the Xiaomi button can be tapped.
        assertTrue(host.waitFor(Duration.ofSeconds(1)) instanceof LoginActivity);
        XiaomiOAuthorize.setSignedInAccessToken("mi-access-token");
        host.tap("login_by_mi_button");
        assertTrue(awaitMain() instanceof MainActivity);
        // Xiaomi has its own endpoint; one request there logs the same ACCOUNT in.
        assertEquals(1, requests("/accountApi/V2/xiaomiUserLogin"));
        assertTrue(StandIns.cloud().isLoggedIn(ACCOUNT));
    }

    @Test
    public void aCancelledOrUnagreedSignInStaysOnTheLoginScreen() {
        // Request total before any tap; it must be unchanged at the end, so no cancelled or
        // unagreed attempt reaches the cloud.
        int sent = StandIns.cloud().getRequestedPaths().size();
        // Google and Facebook wait for the agreement.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("someone@gmail.com", "google-id-token"));
        // Without the agreement, the Google button does not open SignInHubActivity, even with an
        // account preset.
        assertTrue(host.tap("google_login_button") instanceof LoginActivity);
        // With no preset account left, backing out of the picker ends the Google attempt without a
        // user.
        GoogleSignIn.setSignedInAccount(null);

        // The user leaves the account picker, the Facebook page; WeChat and Xiaomi answer
        // "cancelled". Each says the sign-in failed.
        host.tap("agreement_and_privacy_checkbox");
        // Toast count after ticking the agreement; each of the four cancelled attempts must add
        // one, so the total ends at toasts + 4.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(host.tap("google_login_button") instanceof SignInHubActivity);
        assertTrue(host.back() instanceof LoginActivity);
        assertTrue(host.tap("fb_login_button") instanceof FacebookActivity);
        assertTrue(host.back() instanceof LoginActivity);
        host.tap("login_by_wechat_button");
        // Lets the WeChat attempt finish before the Xiaomi button is tapped.
        AppHost.idle(Duration.ofMillis(600));
        host.tap("login_by_mi_button");
        AppHost.idle(Duration.ofSeconds(1));

        assertTrue(host.follow() instanceof LoginActivity);
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        // The latest toast must be the shared thirdpart_oauth_error string.
        assertEquals(host.current().getString(com.mibetro.midrive.app.R.string.thirdpart_oauth_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandIns.cloud().getRequestedPaths().size());
        assertFalse(LoginManager2.getInstance().isLoggedIn());
    }
}
