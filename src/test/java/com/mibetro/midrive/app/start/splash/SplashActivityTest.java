/*
 * Checks the launcher path for a user with no session: SplashActivity is shown first, then
 * finishes and hands over to LoginActivity. The test also checks that the app's config reports
 * complete and that the clock-sync request reached the cloud.
 */
package com.mibetro.midrive.app.start.splash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }


    @Test
    public void launcherShowsSplashThenLoginForAUserWhoIsNotLoggedIn() {
        AppHost host = new AppHost();
        Activity first = host.launch();
        // launch() returns the first activity shown, before the splash has routed anywhere.
        assertTrue(first instanceof SplashActivity);

        // The splash waits for the config, the start-up and its two seconds, then routes.
        Activity next = host.leaveSplash();
        assertTrue("expected the login screen, got " + next, next instanceof LoginActivity);
        // The splash closes itself once it routes to log-in.
        assertTrue(first.isFinishing());
        EditText account = next.findViewById(R.id.account);
        assertNotNull(account);
        // Routing happens only after the config is complete.
        assertTrue(MiDrive.getFromContext(next).isConfigComplete());
        // The start-up synced the clock with the cloud stand-in.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/baseServiceApi/V2/getTs"));
    }
}
