/*
 * Tests the in-app upgrade offer that follows password log-in. logInWithOffer() launches the app,
 * reads its channel category and subcode, and adds a release for that pair at the given version to
 * the cloud's dashCam list before logging in. The tests then check whether the soft-update dialog
 * appears. Teardown removes the release by the same pair, so it relies on type and module having
 * been set by logInWithOffer().
 */
package com.mibetro.midrive.app.upgrade;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    private static final String PASSWORD = "secret123";

    /**
     * JUnit makes one instance per test method, so the fields below belong to a single test.
     */
    private final AppHost host = new AppHost();
    /**
     * The channel pair the release was added under; resetHost reads it back to remove that
     * release.
     */
    private int type;
    private int module;

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        // Two accounts with the same password, one for each test.
        cloud.addAccount("upgrade-new@example.com", PASSWORD);
        cloud.addAccount("upgrade-old@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        // Uses the pair saved in logInWithOffer to remove the release that test added.
        StandIns.cloud().dashCam.removeFirmware(type, module);
        AppHost.reset();
    }

    /** Starts the app, has the cloud offer an app release of this version for the app's channel, logs in. */
    private void logInWithOffer(String account, String version) {
        host.launch();
        MiDrive app = (MiDrive) host.application();
        // The release is keyed by the running app's own channel values, so the offer matches this
        // app.
        type = app.getChannelCategory();
        module = app.getChannelSubcode();
        // The version string also goes into the download file name and the release notes.
        StandIns.cloud().dashCam.addFirmware(type, module, version, "https://files.example/app-" + version + ".apk",
                "0123456789abcdef0123456789abcdef", 52428800L, "Release " + version);
        // The release is in place before the log-in form is filled.
        assertTrue(host.waitFor(Duration.ofSeconds(4)) instanceof LoginActivity);
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        Activity main = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        assertTrue("expected the main screen, got " + main, main instanceof MainActivity);
    }

    @Test
    public void aNewerAppReleaseIsOfferedAndConfirmingOpensTheUpgradeScreen() {
        logInWithOffer("upgrade-new@example.com", "9.0.0");
        String title = host.application().getString(R.string.app_soft_update_title);
        // Waits up to four seconds for a dialog whose title is the update string.
        host.waitUntil(() -> AppHost.dialogWith(title) != null, Duration.ofSeconds(4));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/versionApi/V2/checkNewRomFromApp"));

        // Confirming the dialog must open UpgradeActivity.
        host.tapInDialog(AppHost.dialogWith(title), host.application().getString(R.string.confirm));
        Activity upgrade = host.waitUntil(() -> host.current() instanceof UpgradeActivity, Duration.ofSeconds(3));
        assertTrue("expected the upgrade screen, got " + upgrade, upgrade instanceof UpgradeActivity);
        // The screen must show the version_new string formatted with 9.0.0.
        String shown = host.application().getString(R.string.version_new, "9.0.0");
        host.waitUntil(() -> host.texts().contains(shown), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains(shown));
        // Download now is a button (48 dp high), not a line of text on the screen's edge
        assertTrue(host.find("btn").getHeight() >= 48 * upgrade.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aReleaseNoNewerThanTheInstalledAppIsNotOffered() {
        logInWithOffer("upgrade-old@example.com", "0.9.0");
        host.waitUntil(() -> StandIns.cloud().getRequestedPaths().contains("/versionApi/V2/checkNewRomFromApp"),
                Duration.ofSeconds(3));
        // Two more seconds after the check request give a dialog time to appear before the test
        // asserts that none did.
        host.waitFor(Duration.ofSeconds(2));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/versionApi/V2/checkNewRomFromApp"));
        assertNull(AppHost.dialogWith(host.application().getString(R.string.app_soft_update_title)));
    }

}
