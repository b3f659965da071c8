/*
 * Runs the Wi-Fi binding guide from a signed-in start. One test binds to MAIHisiCalveRel and
 * checks the commands the camera received. It then backs out to the device list and waits until
 * the cloud holds the device and the list shows its nickname. The other test taps through the
 * guide up to the dialog that sends the user to the system Wi-Fi settings, and checks that this
 * intent left the app. Each test uses its own account, registered once in startStandIns.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudStandIn;

/** The dash cam's Wi-Fi binding guide, from the app's start, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBindTest {
    private static final String PASSWORD = "secret123";
    private static long userId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        userId = StandIns.start().addAccount("dc-bind@example.com", PASSWORD);
        // The settings test's account; its user id is never needed.
        StandIns.cloud().addAccount("dc-bind-settings@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void bindingOverWifiOpensTheLiveViewAndListsTheCameraHereAndInTheCloud() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-bind@example.com", PASSWORD, "MAIHisiCalveRel");
        // containsAll only checks that each command was sent at least once, not their order.
        assertTrue(StandIns.dashCam().requestedCommands().containsAll(java.util.Arrays.asList("getbindresult", "login", "getdeviceattr")));

        // Back on the device list, the new camera is reported to the cloud and shown as a card.
        host.back();
        // Backing out of the live view raises a dialog; the test clicks its right button to carry
        // on to the device list.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        CloudStandIn cloud = StandIns.cloud();
        String did = StandIns.dashCam().camera().did;
        // The page change and the cloud record are awaited together, up to 20 seconds.
        host.waitUntil(() -> host.current() instanceof MainActivity && cloud.dashCam.getDevice(userId, did) != null,
                Duration.ofSeconds(20));
        assertTrue("expected the device list, got " + host.current(), host.current() instanceof MainActivity);
        JSONObject stored = cloud.dashCam.getDevice(userId, did);
        assertNotNull(cloud.getRequestedPaths().toString(), stored);
        assertEquals(16, stored.getIntValue("type"));
        // The nickname comes from the cloud record, so the card is matched against the name the
        // app reported.
        String nick = stored.getString("nickName");
        host.waitUntil(() -> host.texts().contains(nick), Duration.ofSeconds(3));
        assertTrue(nick + " not in " + host.texts(), host.texts().contains(nick));
    }

    @Test
    public void theGuideOpensTheWifiSettingsWhereThePhoneJoinsTheCamera() throws Exception {
        AppHost host = SignIn.startLoggedIn("dc-bind-settings@example.com", PASSWORD);
        DashCamSteps.grantBluetooth(host);
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        host.tap(host.application().getString(R.string.main_tab_device_name));
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.dc_category_screen));
        host.tap("next");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // A short pause before toOtherApps is read.
        host.waitFor(Duration.ofMillis(300));
        // toOtherApps holds the intents sent outside the app; it is enough that any of them asks
        // for the Wi-Fi settings.
        assertTrue(host.toOtherApps.toString(), host.toOtherApps.stream()
                .anyMatch(intent -> Settings.ACTION_WIFI_SETTINGS.equals(intent.getAction())));
    }
}
