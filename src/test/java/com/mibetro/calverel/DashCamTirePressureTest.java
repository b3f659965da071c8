package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.ui.activity.tirepressure.InputSensorIdActivity;
import com.mibetro.calverel.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.calverel.ui.view.VerifyEditText;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.device.QRCodeAddTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.dashcam.DashCamState;

/** Tire sensors of the dash cam, added from its card by hand or by their codes. */
@RunWith(RobolectricTestRunner.class)
public class DashCamTirePressureTest {
    private static final String PASSWORD = "secret123";
    private static final String HAND_CAM = "0c:11:22:33:7a:01";
    private static final String QR_CAM = "0c:11:22:33:7a:02";
    private static final String[] IDS = {"A9000011", "A9000012", "93000013", "93000014"};
    private static final String[] SLOTS = {"One", "Two", "Three", "Four"};

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
        seed("dc-tire-hand@example.com", HAND_CAM);
        seed("dc-tire-qr@example.com", QR_CAM);
    }

    private static void seed(String account, String deviceId) throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai1500HisiDashCam");
        StandIns.cloud().addAccount(account, PASSWORD);
        DashCamSteps.seed4gCamera(account, deviceId, "Tire cam", 42, 42001);
        JSONObject device = StandIns.cloud().getOfflineDevices(account).get(deviceId);
        device.put("wifiPublicKey", cam.publicKeyBase64());
        device.put("wifiMac", deviceId);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** Logs in with the phone on the camera's Wi-Fi and opens the tire card's page. */
    private static AppHost openTireCard(String account, String deviceId) throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai1500HisiDashCam");
        AppHost host = DashCamSteps.open4gCard(account, PASSWORD, R.string.dc_tire_pressure);
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.wifiSsid);
        shadowOf(info).setBSSID(deviceId);
        shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(host.application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        DashCamSteps.tapCard(host, R.string.dc_tire_pressure);
        return host;
    }

    private static void typeSensorId(AppHost host, String id) {
        EditText field = (EditText) ((VerifyEditText) host.find("etSensorId")).getChildAt(0);
        for (char c : id.toCharArray()) {
            field.append(String.valueOf(c));
        }
        host.waitFor(Duration.ofMillis(300));
    }

    private static String slot(AppHost host, int i) {
        return ((TextView) host.find("tvSensorId" + SLOTS[i])).getText().toString();
    }

    /** Adds the four sensors: the cloud keeps each on its wheel and the app offers to connect to the camera. */
    private static AppHost addSensors(AppHost host, String deviceId) throws Exception {
        host.tap("tvAdd");
        host.waitUntil(() -> AppHost.dialogWith(host.application().getString(R.string.go_connect)) != null, Duration.ofSeconds(5));
        List<JSONObject> added = StandIns.cloud().dashCam.subDevices(deviceId);
        assertEquals(1, added.size());
        JSONArray content = added.get(0).getJSONArray("content");
        for (int i = 0; i < 4; i++) {
            assertEquals(IDS[i], content.getJSONObject(i).getString("code"));
            assertEquals(i + 1, (int) content.getJSONObject(i).getInteger("position"));
        }
        return host;
    }

    @Test
    public void sensorsEnteredByHandAreAddedToTheirWheels() throws Exception {
        AppHost host = openTireCard("dc-tire-hand@example.com", HAND_CAM);
        for (int i = 0; i < 4; i++) {
            host.tap("tvAddSensor" + SLOTS[i]);
            host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3));
            host.tap("layerInput");
            assertTrue(String.valueOf(host.current()), host.current() instanceof InputSensorIdActivity);
            if (i == 0) {
                typeSensorId(host, "B1000011");
                assertFalse(host.find("tvSure").isEnabled());
                assertEquals(host.application().getString(R.string.dc_the_format_of_the_sensor_ID_is_incorrect), AppHost.lastToast());
                ((EditText) ((VerifyEditText) host.find("etSensorId")).getChildAt(0)).getText().clear();
            }
            typeSensorId(host, IDS[i].toLowerCase());
            host.tap("tvSure");
            int at = i;
            host.waitUntil(() -> host.find("tvSensorId" + SLOTS[at]) != null && IDS[at].equals(slot(host, at)), Duration.ofSeconds(3));
            assertEquals(IDS[i], slot(host, i));
        }
        addSensors(host, HAND_CAM);
    }

    @Test
    public void sensorsScannedFromTheirCodesAreAdded() throws Exception {
        AppHost host = openTireCard("dc-tire-qr@example.com", QR_CAM);
        for (int i = 0; i < 4; i++) {
            host.tap("tvAddSensor" + SLOTS[i]);
            host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3));
            if (i == 0) {
                QRCodeAddTest.showCode(host, "B1000011");
                assertTrue("a code that is no sensor id is refused", host.current() instanceof QRCodeActivity);
            }
            QRCodeAddTest.showCode(host, IDS[i]);
            int at = i;
            host.waitUntil(() -> host.find("tvSensorId" + SLOTS[at]) != null && IDS[at].equals(slot(host, at)), Duration.ofSeconds(3));
            assertEquals(IDS[i], slot(host, i));
        }
        addSensors(host, QR_CAM);
    }
}
