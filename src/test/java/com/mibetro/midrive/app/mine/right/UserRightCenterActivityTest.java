/*
 * Reaches the user-rights centre through Me and Settings for one of two seeded accounts, with each
 * test using its own. The data test taps the download, reopens the centre to see the package link
 * and fetches that link over HTTP. The closing test deletes the account, then signs in through
 * logIn twice: first it meets AccountClosedActivity, and after cancelling the closure it reaches
 * MainActivity.
 */
package com.mibetro.midrive.app.mine.right;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The user-rights centre, from the settings: a data download, closing the account and cancelling it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class UserRightCenterActivityTest {

    /**
     * Two accounts, so closing one cannot disturb the data-download test.
     */
    @BeforeClass
    public static void seed() throws Exception {
        StandIns.start().addAccount("rights@example.com", "secret123");
        StandIns.cloud().addAccount("closing@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static AppHost openUserRights(String account) {
        AppHost host = SignIn.startLoggedIn(account, "secret123");
        host.tap("Me");
        host.tap("Settings");
        host.tap("User rights");
        assertTrue(String.valueOf(host.current()), host.current() instanceof UserRightCenterActivity);
        return host;
    }

    @Test
    public void aCreatedDataDownloadIsListedWithItsLink() throws Exception {
        AppHost host = openUserRights("rights@example.com");
        // Lets the centre load first, so the GONE check sees the state with no data package yet.
        host.waitFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, host.find("current_data").getVisibility());
        host.tap("Download my data");
        host.waitUntil(() -> host.texts().contains("Your data package is being created"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("Your data package is being created"));

        // Leaving and reopening the centre reloads it, and the created package then shows its link
        // in data_detail.
        host.back();
        host.tap("User rights");
        TextView link = (TextView) host.find("data_detail");
        host.waitUntil(() -> link.getText().toString().startsWith("http"), Duration.ofSeconds(4));
        // Fetches the link and expects the package to contain the account's email.
        try (InputStream in = new URL(link.getText().toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("rights@example.com"));
        }
    }

    @Test
    public void aClosedAccountIsRefusedAtLogInUntilTheClosingIsCancelled() {
        AppHost host = openUserRights("closing@example.com");
        host.tap("Close my account");
        // The dialog's Delete reads on its light background.
        TextView delete = (TextView) AppHost.findHolding(AppHost.dialogWith("Delete").getWindow().getDecorView(), "Delete");
        // Checked before Delete is tapped, while the dialog is still open.
        assertNotEquals(Color.WHITE, delete.getCurrentTextColor());
        host.tapInDialog("Delete");
        host.waitUntil(() -> host.current() instanceof LoginActivity, Duration.ofSeconds(4));
        // Deleting sends the host back to LoginActivity, and the cloud records the account as
        // closed.
        assertTrue(StandIns.cloud().getAccount("closing@example.com").isClosed());

        logIn(host);
        host.waitUntil(() -> host.current() instanceof AccountClosedActivity, Duration.ofSeconds(5));
        assertTrue(String.valueOf(host.current()), host.current() instanceof AccountClosedActivity);
        host.tap("Cancel the account closure");
        host.waitUntil(() -> host.current() instanceof LoginActivity, Duration.ofSeconds(4));
        assertFalse(StandIns.cloud().getAccount("closing@example.com").isClosed());

        logIn(host);
        // The result of waitUntil is checked as well, so a login that ends on another screen fails
        // here.
        assertTrue(host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(5)) instanceof MainActivity);
    }

    /**
     * Fills the login form with the seeded password, ticks the agreement and privacy box, then
     * taps login.
     */
    private static void logIn(AppHost host) {
        host.type("account", "closing@example.com");
        host.type("password", "secret123");
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
    }
}
