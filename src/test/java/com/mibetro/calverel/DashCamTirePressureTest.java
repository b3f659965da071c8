package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.calverel.ui.activity.tirepressure.AutoIdentificationActivity;
import com.mibetro.calverel.ui.activity.tirepressure.InputSensorIdActivity;
import com.mibetro.calverel.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.calverel.ui.activity.tirepressure.TirePressureMainActivity;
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

import standin.ble.BlePeripheral;
import standin.ble.TireSensorStandIn;
import standin.dashcam.DashCamState;

/** Tire sensors of the dash cam: added from its card by hand or by their codes, bound on the camera, shown per wheel; thresholds. */
@RunWith(RobolectricTestRunner.class)
public class DashCamTirePressureTest {
    private static final String PASSWORD = "secret123";
    /**
     * One camera and account per test, so that the sub-device records one test adds or removes are
     * never seen by another test.
     */
    private static final String HAND_CAM = "0c:11:22:33:7a:01";
    private static final String QR_CAM = "0c:11:22:33:7a:02";
    private static final String SET_CAM = "0c:11:22:33:7a:03";
    private static final String AUTO_CAM = "0c:11:22:33:7a:04";
    private static final String UNBIND_CAM = "0c:11:22:33:7a:05";
    private static final String HOT_CAM = "0c:11:22:33:7a:06";
    private static final String PULL_CAM = "0c:11:22:33:7a:07";
    private static final String TURN_CAM = "0c:11:22:33:7a:08";
    /**
     * Sensor ids for slots One to Four, which become cloud positions 1 to 4; both the A9 and 93
     * prefixes are taken, while the tests show an id starting with B1 being refused.
     */
    private static final String[] IDS = {"A9000011", "A9000012", "93000013", "93000014"};
    /** Sensors already on the thresholds camera's wheels in the cloud. */
    private static final String[] SET_IDS = {"A9000021", "A9000022", "93000023", "93000024"};
    /**
     * Suffixes of the slot view ids, such as tvAddSensorOne and tvSensorIdFour; index i is slot i
     * + 1.
     */
    private static final String[] SLOTS = {"One", "Two", "Three", "Four"};

    /**
     * Seeding runs once for the class, so every account, camera and sensor reading has to exist
     * before the first test logs in.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
        seed("dc-tire-hand@example.com", HAND_CAM);
        seed("dc-tire-qr@example.com", QR_CAM);
        seed("dc-tire-set@example.com", SET_CAM);
        seed("dc-tire-auto@example.com", AUTO_CAM);
        seed("dc-tire-unbind@example.com", UNBIND_CAM);
        seed("dc-tire-hot@example.com", HOT_CAM);
        seed("dc-tire-pull@example.com", PULL_CAM);
        seed("dc-tire-turn@example.com", TURN_CAM);
        // A single kit record whose content holds SET_IDS at positions 1 to 4; the same array is
        // shared by the five cameras that begin already bound.
        JSONArray content = new JSONArray();
        for (int i = 0; i < 4; i++) {
            content.add(new JSONObject().fluentPut("code", SET_IDS[i]).fluentPut("position", i + 1));
        }
        StandIns.cloud().dashCam.addSubDevice(SET_CAM, 1, content);
        StandIns.cloud().dashCam.addSubDevice(UNBIND_CAM, 1, content);
        StandIns.cloud().dashCam.addSubDevice(HOT_CAM, 1, content);
        StandIns.cloud().dashCam.addSubDevice(PULL_CAM, 1, content);
        StandIns.cloud().dashCam.addSubDevice(TURN_CAM, 1, content);
        // The camera's readings for the IDS sensors are pressure in kPa, temperature in °C and a
        // flag. IDS[1] at 150 kPa should set off the pressure warning, and IDS[2]'s flag shows as
        // the low-battery icon in the hand-entry test.
        DashCamState cam = StandIns.dashCam().camera("Mai1500HisiDashCam");
        cam.sensorSends(IDS[0], 240, 28, false);
        cam.sensorSends(IDS[1], 150, 29, false);
        cam.sensorSends(IDS[2], 250, 30, true);
        cam.sensorSends(IDS[3], 245, 31, false);
    }

    /**
     * Each seeded camera is a bound, activated 4G camera with type 42 and module 42001.
     */
    private static void seed(String account, String deviceId) throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai1500HisiDashCam");
        StandIns.cloud().addAccount(account, PASSWORD);
        DashCamSteps.seed4gCamera(account, deviceId, "Tire cam", 42, 42001);
        JSONObject device = StandIns.cloud().getOfflineDevices(account).get(deviceId);
        device.put("wifiPublicKey", cam.publicKeyBase64());
        // The cloud's wifiMac is set to the device id, which is the same value openTireCard then
        // uses as the phone's BSSID.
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
        // The Wi-Fi connection is set before the card is tapped, so the tire page sees the phone
        // on the camera's network as soon as it opens.
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.wifiSsid);
        shadowOf(info).setBSSID(deviceId);
        shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        // CAMERA is needed for the code scanner; location and the Bluetooth permissions are needed
        // for the Bluetooth scan that identifies a sensor from its advertisement.
        shadowOf(host.application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        DashCamSteps.tapCard(host, R.string.dc_tire_pressure);
        return host;
    }

    /** A tap on the ID boxes, then the keyboard types into the field they show. */
    private static void typeSensorId(AppHost host, String id) {
        // The boxes take a tap first and only then receive the typed text; the 300 ms wait lets
        // the entry screen react to the input.
        host.tap("etSensorId");
        host.type("etSensorId", id);
        host.waitFor(Duration.ofMillis(300));
    }

    private static String slot(AppHost host, int i) {
        // The text in slot i's id view, where i runs from 0 to 3.
        return ((TextView) host.find("tvSensorId" + SLOTS[i])).getText().toString();
    }

    /**
     * Without a saved camera Wi-Fi the guide asks to join it: the user confirms, the app (location
     * on) sends them to the system settings, where they join the camera's Wi-Fi, and they come back.
     */
    private static void joinCameraWifi(AppHost host) {
        // Depending on the saved Wi-Fi, the app shows either the join guide or the tire page
        // directly, so the guide steps run only when StepOneActivity appears.
        host.waitUntil(() -> host.current() instanceof StepOneActivity || host.current() instanceof TirePressureMainActivity, Duration.ofSeconds(8));
        if (host.current() instanceof StepOneActivity) {
            host.tap("next");
            host.tapInDialog(host.application().getString(R.string.confirm));
            host.visitSystemScreen();
        }
    }

    /** Adds the four sensors: the cloud keeps each on its wheel and the app offers to connect to the camera. */
    private static AppHost addSensors(AppHost host, String deviceId) throws Exception {
        // The connect dialog appears only after the kit has been sent, so the cloud check below
        // waits on it. It expects one record whose content lists IDS in order with positions 1 to
        // 4.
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
    public void sensorsEnteredByHandAreBoundOnTheCameraAndShownPerWheel() throws Exception {
        AppHost host = openTireCard("dc-tire-hand@example.com", HAND_CAM);
        for (int i = 0; i < 4; i++) {
            host.tap("tvAddSensor" + SLOTS[i]);
            host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3));
            host.tap("layerInput");
            assertTrue(String.valueOf(host.current()), host.current() instanceof InputSensorIdActivity);
            // On the first slot only, an id with the wrong prefix is typed. It has to leave tvSure
            // disabled and show the format toast, and then the box's inner EditText, which is
            // child 0 of the VerifyEditText, is cleared for the valid id.
            if (i == 0) {
                typeSensorId(host, "B1000011");
                assertFalse(host.find("tvSure").isEnabled());
                assertEquals(host.application().getString(R.string.dc_the_format_of_the_sensor_ID_is_incorrect), AppHost.lastToast());
                ((EditText) ((VerifyEditText) host.find("etSensorId")).getChildAt(0)).getText().clear();
            }
            // The id is typed in lowercase, yet the slot is expected to show IDS[i] in uppercase.
            // Children 1 to 8 are the boxes, so child 8 shows character 7, for example "1" for
            // "A9000011".
            typeSensorId(host, IDS[i].toLowerCase());
            assertEquals("the last box shows the last character", IDS[i].substring(7),
                    ((TextView) ((VerifyEditText) host.find("etSensorId")).getChildAt(8)).getText().toString());
            host.tap("tvSure");
            // A copy of i that the lambda can capture.
            int at = i;
            host.waitUntil(() -> host.find("tvSensorId" + SLOTS[at]) != null && IDS[at].equals(slot(host, at)), Duration.ofSeconds(3));
            assertEquals(IDS[i], slot(host, i));
        }
        addSensors(host, HAND_CAM);

        // The phone joins the camera's Wi-Fi; the tire page has the camera bind the sensors to their wheels and shows what they send.
        host.tapInDialog(host.application().getString(R.string.go_connect));
        joinCameraWifi(host);
        // The wait ends only after the camera has bound the last sensor (rr) and the right rear
        // wheel shows its reading. At that point all four wheels can be checked: lf, rf, lr and rr
        // follow positions 1 to 4.
        DashCamState cam = StandIns.dashCam().camera();
        host.waitUntil(() -> host.current() instanceof TirePressureMainActivity && IDS[3].equals(cam.tireSensor("rr"))
                && "2.4 31".equals(reading(host, "right_rear")), Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList(IDS), java.util.Arrays.asList(cam.tireSensor("lf"), cam.tireSensor("rf"),
                cam.tireSensor("lr"), cam.tireSensor("rr")));
        assertEquals("2.4 28", reading(host, "left_front"));
        assertEquals("1.5 29", reading(host, "right_front"));
        assertEquals("2.5 30", reading(host, "left_rear"));
        assertEquals("2.4 31", reading(host, "right_rear"));
        // The right front sensor sends 150 kPa, shown as "1.5", so that wheel's warning image is
        // visible while the left front at 240 kPa shows none.
        assertTrue("150 kPa is under 75% of the standard 250", host.find("car_right_front_wheel").isShown());
        assertFalse(host.find("car_left_front_wheel").isShown());
        assertTrue("the left rear sensor's battery is low", host.find("car_left_rear_battery").isShown());
        assertFalse(host.find("car_right_rear_battery").isShown());
    }

    /** A wheel's pressure (bar) and temperature (°C) as its digit images show them, e.g. "2.4 28"; "" when it shows none. */
    private static String reading(AppHost host, String wheel) {
        View data = host.find("car_" + wheel + "_data");
        StringBuilder text = new StringBuilder();
        // The view ids are read in display order; View.NO_ID is a marker that inserts the space
        // between the pressure digits and the temperature digits.
        for (int id : new int[]{R.id.pressure_digital_10, R.id.pressure_digital_1, R.id.pressure_digital_dot, R.id.pressure_digital_negative,
                View.NO_ID, R.id.temperature_digital_100, R.id.temperature_digital_10, R.id.temperature_digital_1}) {
            // The NO_ID case is checked first, so the null digit is never dereferenced.
            android.widget.ImageView digit = id == View.NO_ID ? null : data.findViewById(id);
            if (id == View.NO_ID) {
                text.append(' ');
            } else if (digit.isShown() && digit.getDrawable() != null) {
                // Each digit image is identified by the drawable resource it was created from. A
                // name ending in "dot" gives ".", and any other name gives its last character. For
                // example, 240 kPa and 28 °C read as "2", ".", "4", then space, "2", "8", which
                // makes "2.4 28".
                String name = host.application().getResources().getResourceEntryName(shadowOf(digit.getDrawable()).getCreatedFromResId());
                text.append(name.endsWith("dot") ? "." : name.substring(name.length() - 1));
            }
        }
        // trim removes the separator when no digit is shown, which turns an empty wheel into "".
        return text.toString().trim();
    }

    @Test
    public void aTemperatureOfAHundredAndFiveShowsAllThreeDigits() throws Exception {
        // SET_IDS[0] sits at position 1, the left front wheel, of HOT_CAM's kit; a reading of 105
        // needs the hundreds digit, which the lower readings leave hidden.
        StandIns.dashCam().camera("Mai1500HisiDashCam").sensorSends(SET_IDS[0], 240, 105, false);
        AppHost host = openTireCard("dc-tire-hot@example.com", HOT_CAM);
        joinCameraWifi(host);
        host.waitUntil(() -> host.current() instanceof TirePressureMainActivity && !reading(host, "left_front").isEmpty(), Duration.ofSeconds(10));
        assertEquals("2.4 105", reading(host, "left_front"));
    }

    @Test
    public void theTirePageTurnedWithThePhoneKeepsOneWheelsPage() throws Exception {
        AppHost host = openTireCard("dc-tire-turn@example.com", TURN_CAM);
        joinCameraWifi(host);
        host.waitUntil(() -> host.current() instanceof TirePressureMainActivity && !reading(host, "left_front").isEmpty(), Duration.ofSeconds(10));

        // The phone is turned: the page is made again from its saved state, its wheels' page restored with it.
        org.robolectric.android.controller.ActivityController<?> page = org.robolectric.util.ReflectionHelpers.callInstanceMethod(host, "controllerOf",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Activity.class, host.current()));
        android.os.Bundle state = new android.os.Bundle();
        // Saving the state into the bundle and destroying the page stands in for rotating the
        // phone. The new activity is then built from the same intent and that bundle.
        page.pause().saveInstanceState(state).stop().destroy();
        TirePressureMainActivity turned = org.robolectric.Robolectric.buildActivity(TirePressureMainActivity.class, host.current().getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
        AppHost.idle(Duration.ofSeconds(1));

        // Exactly one TirePressureMainFragment should remain. A count of 2 would mean the page
        // added a fresh fragment alongside the one restored from the state.
        long wheelPages = turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.mibetro.calverel.ui.activity.tirepressure.TirePressureMainFragment).count();
        assertEquals(1, wheelPages);
    }

    @Test
    public void aPullDownOnTheTirePageReadsTheWheelsAgain() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai1500HisiDashCam");
        // SET_IDS[1] is at position 2, the right front wheel of PULL_CAM's kit.
        cam.sensorSends(SET_IDS[1], 240, 28, false);
        AppHost host = openTireCard("dc-tire-pull@example.com", PULL_CAM);
        joinCameraWifi(host);
        host.waitUntil(() -> host.current() instanceof TirePressureMainActivity && "2.4 28".equals(reading(host, "right_front")), Duration.ofSeconds(10));

        // The sensor sends a new reading; the user pulls the page (the car, not a list) down.
        cam.sensorSends(SET_IDS[1], 230, 27, false);
        // The drag starts near the top of the frame and moves from y 20 to 400, far enough down to
        // start a refresh. Afterwards the wheel must show the new 230 kPa and 27 °C as "2.3 27".
        View page = host.find("pull_refresh_frame");
        float x = page.getWidth() / 2f;
        AppHost.drag(page, new float[][]{{x, 20}, {x, 60}, {x, 200}, {x, 400}});
        host.waitUntil(() -> "2.3 27".equals(reading(host, "right_front")), Duration.ofSeconds(5));
        assertEquals("2.3 27", reading(host, "right_front"));
    }

    @Test
    public void sensorsScannedFromTheirCodesAreAdded() throws Exception {
        AppHost host = openTireCard("dc-tire-qr@example.com", QR_CAM);
        for (int i = 0; i < 4; i++) {
            host.tap("tvAddSensor" + SLOTS[i]);
            host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3));
            if (i == 0) {
                // A code whose text is not a sensor id must leave the scanner open, so the valid
                // code is then scanned on the same screen.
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

    @Test
    public void aSensorInRangeIsIdentifiedFromItsAdvertisement() throws Exception {
        AppHost host = openTireCard("dc-tire-auto@example.com", AUTO_CAM);
        BlePeripheral.bluetoothOn();
        // Two sensors advertise near the phone: one of another kit (id B1...) and one of this kit.
        new TireSensorStandIn("B1000031", "C4:7C:8D:7A:04:01").powerOn();
        new TireSensorStandIn("A9000031", "C4:7C:8D:7A:04:02").powerOn();
        host.tap("tvAddSensorOne");
        host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3));
        host.tap("layerScan");
        host.waitUntil(() -> !(host.current() instanceof QRCodeActivity) && !(host.current() instanceof AutoIdentificationActivity)
                && host.find("tvSensorIdOne") != null && "A9000031".equals(slot(host, 0)), Duration.ofSeconds(5));
        assertEquals("A9000031", slot(host, 0));
        assertFalse(host.current() instanceof AutoIdentificationActivity);
    }

    @Test
    public void aBoundKitIsUnboundFromTheCameraDetails() throws Exception {
        // No Wi-Fi is set up here: the unbinding is done from the camera's details through the
        // cloud.
        AppHost host = DashCamSteps.open4gCard("dc-tire-unbind@example.com", PASSWORD, R.string.dc_tire_pressure);
        host.touch(host.find("ivDeviceDetails"));
        String tire = host.application().getString(R.string.dc_tire_pressure);
        host.waitUntil(() -> !DashCamSteps.rowValue(host, tire).isEmpty(), Duration.ofSeconds(5));
        assertEquals(host.application().getString(R.string.dc_device_detail_4g_binded), DashCamSteps.rowValue(host, tire));
        DashCamSteps.tapRow(host, tire);
        host.tap("tvUnBind");
        host.tapInDialog(host.application().getString(R.string.confirm));
        String tips = host.application().getString(R.string.dc_tire_calverel_unbind_tips);
        host.waitUntil(() -> AppHost.dialogWith(tips) != null, Duration.ofSeconds(5));
        assertTrue(StandIns.cloud().dashCam.subDevices(UNBIND_CAM).isEmpty());
        // The details activity is captured before "know" is tapped, so its finishing state can be
        // checked after the dialog closes.
        Activity details = host.current();
        host.tapInDialog(host.application().getString(R.string.know));
        host.waitFor(Duration.ofMillis(500));
        assertTrue(details.isFinishing());
    }

    private static View more(AppHost host) {
        // Only the visible title_bar_more is returned, because screens stacked in the tire page
        // repeat that id.
        return DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.title_bar_more);
    }

    @Test
    public void thresholdsAreSetOnTheCameraAndReadBack() throws Exception {
        AppHost host = openTireCard("dc-tire-set@example.com", SET_CAM);
        joinCameraWifi(host);
        DashCamState cam = StandIns.dashCam().camera();
        host.waitUntil(() -> host.current() instanceof TirePressureMainActivity && more(host) != null && more(host).isEnabled(), Duration.ofSeconds(10));
        DashCamSteps.tapShown(host, "title_bar_more");
        String pressure = host.application().getString(R.string.dc_tire_pressure_alarm_threshold);
        String front = host.application().getString(R.string.dc_standard_tire_pressure_on_the_front_wheels);
        DashCamSteps.tapRow(host, pressure);
        // The front standard pressure is expected to read 2.5 BAR, that is 250 kPa, before it is
        // changed.
        host.waitUntil(() -> "2.5 BAR".equals(DashCamSteps.rowValue(host, front)), Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, front);
        // Picker value 28 means 2.8 bar. After confirming, the camera has to hold 280 kPa while
        // the rear stays at 250.
        android.app.Dialog picker = AppHost.dialogWith(front);
        ((android.widget.NumberPicker) picker.findViewById(R.id.content)).setValue(28);
        picker.findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> cam.pressFront == 280, Duration.ofSeconds(5));
        assertEquals(280, cam.pressFront);
        assertEquals(250, cam.pressRear);
        assertEquals("2.8 BAR", DashCamSteps.rowValue(host, front));

        // The rear value is changed on the camera directly, with two backs leaving the threshold
        // screen and then the menu. Reopening the screen must show 2.3 BAR, which proves the
        // values are read again from the camera and that the front keeps 2.8.
        cam.pressRear = 230;
        host.back();
        host.back();
        DashCamSteps.tapShown(host, "title_bar_more");
        DashCamSteps.tapRow(host, pressure);
        String rear = host.application().getString(R.string.dc_standard_tire_pressure_on_the_rear_wheels);
        host.waitUntil(() -> "2.3 BAR".equals(DashCamSteps.rowValue(host, rear)), Duration.ofSeconds(5));
        assertEquals("2.8 BAR", DashCamSteps.rowValue(host, front));
        assertEquals("2.3 BAR", DashCamSteps.rowValue(host, rear));
    }
}
