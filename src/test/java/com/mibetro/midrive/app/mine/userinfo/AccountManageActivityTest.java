/*
 * Drives the account management screen under Robolectric, reached by signing in and tapping from
 * the Me tab through the user name to the account management entry. Each test reads detail text
 * views by id and then checks that the same change reached the account record in StandIns.cloud().
 * Class setup seeds one account with a linked google channel user and a registered but unlinked
 * facebook user; this cloud state lasts for the whole class. After each test the signed-in
 * facebook user is cleared and AppHost reset.
 */
package com.mibetro.midrive.app.mine.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Account management, from the Me tab's profile: the linked channels, binding and unbinding one, changing the e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AccountManageActivityTest {
    /**
     * Seeded with password secret123; openAccountManage signs in with the same literal, so
     * changing one without the other breaks the sign-in.
     */
    private static final String ACCOUNT = "manage@example.com";

    @BeforeClass
    public static void seed() throws Exception {
        StandIns.start().addAccount(ACCOUNT, "secret123");
        StandIns.cloud().addChannelUser("google", "google-manage-token", "google-manage-user");
        // The account and the google channel user both exist before this call ties them together.
        StandIns.cloud().linkChannelUser(ACCOUNT, "google", "google-manage-user");
        // The facebook user is only registered, not linked, so the screen first shows Bind for it
        // and the test can bind it.
        StandIns.cloud().addChannelUser("facebook", "fb-manage-token", "facebook-manage-user");
    }

    @After
    public void resetHost() {
        // Clears the user the facebook login reports, so a bind in one test does not carry into
        // the next.
        LoginManager.setSignedInUser(null, null);
        AppHost.reset();
    }

    /**
     * The path is Me tab, then the user name, then the account_manage string entry; the assertion
     * message names the actual activity if any step lands elsewhere.
     */
    private static AppHost openAccountManage(String account) {
        AppHost host = SignIn.startLoggedIn(account, "secret123");
        host.tap("Me");
        host.tap("tvUserName");
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.account_manage));
        assertTrue(String.valueOf(host.current()), host.current() instanceof AccountManageActivity);
        return host;
    }

    /**
     * Looks the view up by its id name; a view of another kind under that id fails the cast.
     */
    private static String detail(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void theLinkedChannelsAreListedAndOneIsBoundAndAnotherUnbound() {
        AppHost host = openAccountManage(ACCOUNT);
        assertEquals(ACCOUNT, detail(host, "tvEmailDetails"));
        // A linked channel shows its channel user id, and an unlinked one shows the Bind label.
        assertEquals("google-manage-user", detail(host, "google_tvDetail"));
        assertEquals("Bind", detail(host, "facebook_tvDetail"));

        // Set before the tap, so the facebook login screen offers to continue as this user.
        LoginManager.setSignedInUser("fb-manage-token", "facebook-manage-user");
        assertTrue(host.tap("facebook_login_container") instanceof FacebookActivity);
        host.tap("Continue as facebook-manage-user");
        // The label changes only after the bind completes, so the test polls for up to four
        // seconds before asserting, and then checks the cloud record too.
        host.waitUntil(() -> "facebook-manage-user".equals(detail(host, "facebook_tvDetail")), Duration.ofSeconds(4));
        assertEquals("facebook-manage-user", detail(host, "facebook_tvDetail"));
        assertEquals("facebook-manage-user", StandIns.cloud().getAccount(ACCOUNT).getChannelUserId("facebook"));

        // Tapping a bound channel asks in a dialog; Unbind clears both the label and the cloud's
        // google user id.
        host.tap("google_login_container");
        host.tapInDialog("Unbind");
        host.waitUntil(() -> "Bind".equals(detail(host, "google_tvDetail")), Duration.ofSeconds(4));
        assertEquals("Bind", detail(host, "google_tvDetail"));
        assertNull(StandIns.cloud().getAccount(ACCOUNT).getChannelUserId("google"));
    }

    @Test
    public void theEmailChangesToANewAddressWithTheCodeSentThere() {
        // Its own account, so removing oldmail below leaves ACCOUNT untouched for the other test.
        StandIns.cloud().addAccount("oldmail@example.com", "secret123");
        AppHost host = openAccountManage("oldmail@example.com");
        host.tap("clEmail");
        // Confirm in the dialog leads to ChangeAccountActivity; the assertion message shows what
        // follow() returned.
        host.tapInDialog("Confirm");
        assertTrue(String.valueOf(host.follow()), host.current() instanceof ChangeAccountActivity);
        host.type("account", "newmail@example.com");
        host.tap("verification_button");
        // The code goes to the new address, so the test waits until the cloud has recorded one for
        // newmail and types exactly that value.
        host.waitUntil(() -> StandIns.cloud().getLastVerifyCode("newmail@example.com") != null, Duration.ofSeconds(4));
        host.type("verification_code", StandIns.cloud().getLastVerifyCode("newmail@example.com"));
        host.tap("login_button");

        // Success returns to AccountManageActivity showing the new address; afterwards the cloud
        // holds the account under newmail and none under oldmail.
        host.waitUntil(() -> host.current() instanceof AccountManageActivity
                && "newmail@example.com".equals(detail(host, "tvEmailDetails")), Duration.ofSeconds(5));
        assertEquals("newmail@example.com", detail(host, "tvEmailDetails"));
        assertNotNull(StandIns.cloud().getAccount("newmail@example.com"));
        assertNull(StandIns.cloud().getAccount("oldmail@example.com"));
    }
}
