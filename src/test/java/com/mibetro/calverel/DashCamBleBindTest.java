/*
 * Binds the camera named Mai2200HisiDashCam over Bluetooth through DashCamSteps.bindOverBle and
 * checks both answers the camera can give. On approval, the Bluetooth peer records the phone's
 * user id. The device then appears in the local DeviceDatabase, on the device list and in the
 * cloud, and the details' Bluetooth settings read and write the camera's menu values. On refusal,
 * nothing is stored in any of those places. Two accounts keep the two tests' cloud records apart.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/** Binding the PTZ dash cam over Bluetooth, from the app's start: the camera and the cloud authorize the phone; its settings over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBleBindTest {
    private static final String PASSWORD = "secret123";
    private static long userId;
    private static long declinedUserId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        userId = StandIns.start().addAccount("dc-ble@example.com", PASSWORD);
        declinedUserId = StandIns.cloud().addAccount("dc-ble-declined@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCameraAuthorizesThePhoneOverBluetoothAndJoinsTheDeviceList() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        AppHost host = DashCamSteps.bindOverBle("dc-ble@example.com", PASSWORD, ble);
        // boundUser is the user id the camera recorded; the page's texts go into the message to
        // show where the flow stopped.
        assertEquals(host.texts().toString(), userId, ble.boundUser());
        host.waitUntil(() -> host.find("enter").isShown(), Duration.ofSeconds(5));
        float dp = host.application().getResources().getDisplayMetrics().density;
        // View heights are in pixels, so 120 dp is scaled by the display density; at density 2.0
        // the icon must measure 240 px.
        assertEquals("the success mark is 120 dp", Math.round(120 * dp), host.find("status_icon").getHeight());
        host.tap("enter");

        // The nickname is read from the local database, so the list is checked against the name
        // the app stored.
        String nick = DeviceDatabase.getInstance(host.application()).getDevice(cam.did).getNickName();
        host.waitUntil(() -> host.current() instanceof MainActivity && host.texts().contains(nick), Duration.ofSeconds(8));
        assertTrue(nick + " not in " + host.texts(), host.texts().contains(nick));
        // The cloud's type for the device must equal the camera's own deviceType.
        assertEquals(cam.deviceType, StandIns.cloud().dashCam.getDevice(userId, cam.did).getIntValue("type"));

        // Off the camera's Wi-Fi, the details' Bluetooth settings read the camera's menu over Bluetooth; a row set there
        // is kept by the camera and read back from it when the page opens again.
        String bleSettings = host.application().getString(R.string.dc_ble_setting);
        try {
            host.touch(host.find("ivDeviceDetails"));
            host.waitUntil(() -> host.find(bleSettings) != null, Duration.ofSeconds(5));
            host.tap(bleSettings);
            // The settings page counts as loaded once the record-time value "1 min" appears.
            host.waitUntil(() -> host.texts().contains("1 min"), Duration.ofSeconds(5));
            assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("H.264", "1 min")));
            host.tap(host.application().getString(R.string.dc_record_time_title));
            // tapOnTop picks "3 min" in the topmost window, above the settings page.
            host.tapOnTop("3 min");
            host.waitUntil(() -> "3".equals(cam.menuValue("splittime")), Duration.ofSeconds(5));
            assertEquals("3", cam.menuValue("splittime"));
            // The video encoding row opens its page of codecs; the one chosen there is kept too.
            host.tap(host.application().getString(R.string.dc_70mai_device1500_guide_videocode_title));
            host.waitUntil(() -> host.find("H.265") != null, Duration.ofSeconds(5));
            host.tap("H.265");
            host.waitUntil(() -> "hevc".equals(cam.menuValue("videoencode")), Duration.ofSeconds(5));
            assertEquals("hevc", cam.menuValue("videoencode"));
            host.back();
            // The two backs leave the codec page and the settings page, so the next tap reopens
            // the settings and reads the camera again.
            host.back();
            host.tap(bleSettings);
            host.waitUntil(() -> host.texts().contains("3 min"), Duration.ofSeconds(5));
            assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("H.265", "3 min")));
        } finally {
            // The camera state is shared with other tests, so both changed keys are restored even
            // when an assertion fails.
            cam.setMenuValue("splittime", "1");
            cam.setMenuValue("videoencode", "h264");
        }
    }

    @Test
    public void aCameraWhoseOwnerDeclinesStaysUnboundHereAndInTheCloud() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        // denyNext makes the camera refuse the next authorization request.
        ble.denyNext = true;
        AppHost host = DashCamSteps.bindOverBle("dc-ble-declined@example.com", PASSWORD, ble);

        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_guide_bind_auth_deny)));
        // 0 means the camera recorded no user.
        assertEquals(0, ble.boundUser());
        assertNull(DeviceDatabase.getInstance(host.application()).getDevice(cam.did));
        assertNull(StandIns.cloud().dashCam.getDevice(declinedUserId, cam.did));
    }
}
