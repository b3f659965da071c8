/*
 * Drives the tire-pressure plug-in end to end under Robolectric, from the app's launch, against
 * TireMonitorStandIn objects and the StandIns cloud. The cloud and one shared account are set up
 * once for the class. Each test gets a fresh AppHost with Bluetooth and location permissions
 * granted, plus two monitors that stay silent until a test powers them on. Helpers are meant to be
 * chained in order: log in and open Devices, then either scan and bind, or seed an already owned
 * monitor with owning and reach its settings through the reconnect screen. Assertions check the
 * screens and also what each monitor received or stored and what the cloud recorded.
 */
package com.mibetro.tirepressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.FirmwareImages;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.ui.activity.DeviceEnterHelpActivity;
import com.mibetro.tirepressure.ui.activity.DeviceReconnectActivity;
import com.mibetro.tirepressure.ui.activity.DeviceTireActivity;
import com.mibetro.tirepressure.ui.activity.DeviceSettingActivity;
import com.mibetro.tirepressure.ui.activity.guide.BindActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanFailActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ble.BlePeripheral;
import standin.ble.TireMonitorStandIn;

/** The tire-pressure monitor's jobs, from the app's start, against two stand-in monitors. */
@RunWith(RobolectricTestRunner.class)
public class TirePressureJobsTest {
    /**
     * Shared account registered once in startStandIns; it lives for the whole class, so tests that
     * need an account with no devices or cars create their own.
     */
    private static final String ACCOUNT = "tires@example.com";
    /**
     * Every account the tests create uses this password, which is why logInToDevices takes only
     * the account.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Not final: startAgain replaces it with a host for the new Application, and later steps must
     * use the new one.
     */
    private AppHost host;
    private TireMonitorStandIn frontDoor;
    private TireMonitorStandIn garage;

    /**
     * Runs once per class, so cloud state written by one test can still be seen by tests that run
     * after it.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
    }

    @Before
    public void phoneWithMonitorsNearby() {
        // A new host per test; resetHost clears the previous one through the static AppHost.reset.
        host = new AppHost();
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BlePeripheral.bluetoothOn();
        // The arguments are name, address, connect key, an int, a firmware version and a suffix;
        // the details and statistics tests expect the version and suffix joined as 0.3.15-b7.
        frontDoor = new TireMonitorStandIn("70mai_t01_A1B2", "C4:7C:8D:6A:A1:B2", "k3y-a1b2", 1, "0.3.15", "-b7");
        // Older firmware (0.3.10) with no suffix; the firmware test offers it 0.3.16.
        garage = new TireMonitorStandIn("70mai_t01_C3D4", "C4:7C:8D:6A:C3:D4", "k3y-c3d4", 1, "0.3.10", "");
    }

    @After
    public void resetHost() {
        // Also called at the start of startAgain, before a new Application is built.
        AppHost.reset();
    }

    private long userId() {
        // Id the cloud gave the shared account; boundUser is compared with it as a string, while
        // cloud lookups take it as a long.
        return StandIns.cloud().getAccount(ACCOUNT).getUserID();
    }

    /** Logs in through the form and opens the Devices tab. */
    private void logInToDevices() {
        logInToDevices(ACCOUNT);
    }

    private void logInToDevices(String account) {
        // Launch, splash, form, agreement box, then login; waits up to 6 s for the app's
        // MainActivity before switching to the Devices tab.
        host.launch();
        host.leaveSplash();
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap("Devices");
    }

    /** Device tab, add device, the tire monitor's tile, the guide's check and next: the scan. */
    private Activity scanForMonitors() {
        // Must be called from the Devices tab, which logInToDevices leaves open.
        host.tap("iv_nav_add_device");
        host.tap(getString(R.string.tp_mai_catagory_name));
        // Converts 24 dp to pixels with the screen density: at density 2.0 the box must be at
        // least 48 px high.
        assertTrue("the guide's check box is 24 dp", host.find("checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        host.tap("checkbox_container");
        host.tap("next");
        // Returns whichever screen replaces the scan, so each caller checks for itself whether it
        // got the fail screen or the results.
        return host.waitUntil(() -> !(host.current() instanceof com.mibetro.tirepressure.ui.activity.guide.ScanActivity), Duration.ofSeconds(9));
    }

    /** Picks a monitor on the scan result screen and waits for binding to end. */
    private void bind(TireMonitorStandIn monitor) {
        // The result list is tapped by the monitor's advertised name.
        host.tap(monitor.name());
        // Waiting first for the bind screen to appear keeps the next wait from passing at once
        // while the result screen is still on top.
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));
    }

    /** A new account that bound the monitor earlier: the cloud lists it, the monitor knows its user. */
    private String owning(String account, TireMonitorStandIn monitor, String nickName) {
        long user = StandIns.cloud().addAccount(account, PASSWORD);
        JSONObject device = new JSONObject();
        device.put("deviceId", monitor.address());
        device.put("type", 12);
        device.put("module", 12001);
        device.put("connectKey", monitor.connectKey());
        device.put("nickName", nickName);
        // A fixed bind time; no test reads it back.
        device.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice(account, device);
        // bindTo takes the user id as a string, the same form boundUser is compared in.
        monitor.bindTo(String.valueOf(user));
        return account;
    }

    /** The process ends and the app starts again: a new Application on the same files, then the launcher. */
    private void startAgain() {
        // Clears the old host before the new Application takes its place.
        AppHost.reset();
        MiDrive next = new MiDrive();
        // attach is not public, so it is called reflectively; handing it the old base context
        // keeps the same files, so the saved login survives the restart.
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, host.application().getBaseContext()));
        // Must come before onCreate, so code that asks RuntimeEnvironment for the Application
        // during startup gets the new one.
        RuntimeEnvironment.setApplicationSupplier(() -> next);
        next.onCreate();
        // Gives startup work three seconds to run before the launcher opens.
        AppHost.idle(Duration.ofSeconds(3));
        host = new AppHost();
        host.launch();
    }

    /** The main looper's clock moves past the scan and the 30 s connect timeout. */
    private void connectTimeoutPasses() {
        // Moves the main looper's clock forward 40 s without real waiting, which covers the scan
        // plus the 30 s timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // A short real wait so work posted after the timeout can settle.
        host.waitFor(Duration.ofMillis(500));
    }

    /** The card's connect area opens the monitor; its settings button leads to the reconnect screen. */
    private void openMonitorToReconnect(String nickName) {
        // The card's title is the nickName from the cloud record, so this also waits for the
        // device list to load.
        host.waitUntil(() -> host.texts().contains(nickName), Duration.ofSeconds(4));
        host.touch(host.find("device_connect"));
        // The plug-in's own MainActivity, named in full because the app's MainActivity is imported
        // under the same simple name.
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.MainActivity, Duration.ofSeconds(3));
        host.tap("title_bar_more");
        host.waitUntil(() -> host.current() instanceof DeviceReconnectActivity, Duration.ofSeconds(3));
    }

    /** Opens the monitor from its card and reconnects to it: its settings are on top. */
    private void openSettings(String nickName) {
        openMonitorToReconnect(nickName);
        host.tap("tp_reconnect_retry");
        // The display row's label appears only once the settings screen is up, so it marks a
        // finished reconnect; the wait allows up to 10 s.
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_device_setting_lcd)), Duration.ofSeconds(10));
    }

    /**
     * Formats an id through the app's SensorID, so the expected text matches what the screens
     * show.
     */
    private static String hex(byte[] id) {
        SensorID sensor = new SensorID();
        sensor.setID(id);
        return sensor.getIDHexString();
    }

    /**
     * Depth-first search from view that returns the first TextView, or TextView subclass, whose
     * text equals the given string, or null when none matches; callers that read from the result
     * assume a match exists.
     */
    private static View findText(View view, String text) {
        // contentEquals compares the characters, so styled text still matches.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String getString(int id, Object... args) {
        // Resolved through the current host, which after startAgain is the new Application.
        return host.application().getString(id, args);
    }

    @Test
    public void aScanThatFindsNoMonitorOpensTheFailScreenAndSendsNothing() {
        // No monitor is powered on in this test, so the scan can find nothing.
        logInToDevices();

        Activity after = scanForMonitors();

        assertTrue("expected the fail screen, got " + after, after instanceof ScanFailActivity);
        // Nothing may have been sent to a monitor that was never found.
        assertTrue(frontDoor.received().isEmpty());
        // And the cloud holds no record of it for the shared account.
        assertEquals(null, StandIns.cloud().dashCam.getDevice(userId(), frontDoor.address()));
    }

    @Test
    public void addMonitorBindsItOnTheDeviceAndInTheCloudAndShowsItsCard() {
        frontDoor.powerOn();
        garage.powerOn();
        logInToDevices();

        Activity results = scanForMonitors();
        assertTrue("expected the scan results, got " + results, results instanceof ScanResultActivity);
        assertTrue(host.texts().contains(frontDoor.name()));
        assertTrue(host.texts().contains(garage.name()));
        // Only frontDoor is bound; garage is checked afterwards to have stayed unbound.
        bind(frontDoor);

        assertEquals(String.valueOf(userId()), frontDoor.boundUser());
        // Binding must also have set the monitor's clock.
        assertNotNull(frontDoor.clockSeconds());
        JSONObject stored = StandIns.cloud().dashCam.getDevice(userId(), frontDoor.address());
        assertNotNull(stored);
        assertEquals("k3y-a1b2", stored.getString("connectKey"));
        assertEquals(12001, stored.getIntValue("module"));
        assertEquals(null, garage.boundUser());
        // The app offers to put it on a car; leaving that shows its card on the Devices tab.
        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        // Gives the device list time to show the new card before the texts are read.
        host.waitFor(Duration.ofSeconds(2));
        // The card title is the plug-in name plus -A1B2, the same ending as the monitor's name and
        // address.
        assertTrue(host.texts().toString(), host.texts().contains(getString(R.string.tp_mai_plugin_name) + "-A1B2"));
    }

    @Test
    public void aMonitorOutOfReachStaysOnTheReconnectScreenUntilItAnswers() {
        // Powered but unreachable: the cloud record exists, yet every connect attempt must fail.
        garage.powerOn();
        garage.setInRange(false);
        logInToDevices(owning("tp-reconnect@example.com", garage, "Garage tyres"));
        openMonitorToReconnect("Garage tyres");
        // Retry is the page's bottom button (48 dp high, in the page's lower half), not text at the top left.
        View retry = host.find("tp_reconnect_retry");
        // Both parts must hold: at least 48 dp high, and a top edge below half the root view's
        // height.
        assertTrue(retry.getHeight() >= 48 * retry.getResources().getDisplayMetrics().density && retry.getTop() > retry.getRootView().getHeight() / 2);

        host.tap("tp_reconnect_retry");
        // Skips past the connect timeout, so a failed attempt has had time to finish.
        connectTimeoutPasses();
        assertTrue("expected to stay, got " + host.current(), host.current() instanceof DeviceReconnectActivity);
        // A failed connect may not have written anything to the monitor.
        assertTrue(garage.received().isEmpty());

        garage.setInRange(true);
        host.tap("tp_reconnect_retry");
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_device_setting_lcd)), Duration.ofSeconds(10));
        assertTrue("expected the settings, got " + host.current(), host.current() instanceof DeviceSettingActivity);
        // Signed in with the stored key, the settings asked for the display and G-sensor modes.
        assertEquals(0x09, garage.received().get(0)[0]);
        // The G-sensor value shown comes from what the monitor answered.
        assertTrue(host.texts().contains(getString(R.string.tp_device_setting_gsener_value2)));
    }

    @Test
    public void swappingTheLeftFrontSensorWithTheRightRearOneMovesBothOnTheMonitor() {
        frontDoor.powerOn();
        logInToDevices(owning("tp-wheels@example.com", frontDoor, "Wheel tyres"));
        openSettings("Wheel tyres");
        // Slot 1 is the left front wheel and slot 3 the right rear, as the wheel views and the
        // swap choice show.
        byte[] leftFront = frontDoor.sensor(1);
        byte[] rightRear = frontDoor.sensor(3);

        host.tap(getString(R.string.tp_device_setting_tire));
        // The tire screen is ready once the right rear id is on it.
        host.waitUntil(() -> host.texts().contains(hex(rightRear)), Duration.ofSeconds(6));
        assertTrue(host.current() instanceof DeviceTireActivity);
        View leftFrontWheel = host.current().findViewById(R.id.car_left_front);
        assertTrue(findText(leftFrontWheel, getString(R.string.tp_wheel_left_front)) != null);
        // Swap must start to the right of Learn's right edge, so the two sit in one row.
        assertTrue("Learn and Swap run together", leftFrontWheel.findViewById(R.id.tp_tire_exchange).getLeft()
                > leftFrontWheel.findViewById(R.id.tp_tire_learn).getRight());
        assertTrue("Swap ends 16 dp inside the screen's edge", leftFrontWheel.findViewById(R.id.tp_tire_exchange).getRight()
                <= leftFrontWheel.getWidth() - 16 * leftFrontWheel.getResources().getDisplayMetrics().density);
        // The wheel view is kept from before the swap, so the same view is read again at the end.
        leftFrontWheel.findViewById(R.id.tp_tire_exchange).performClick();
        host.waitFor(Duration.ofMillis(300));
        assertTrue("the swap chooser is a box over a dimmed page", AppHost.boxed(ShadowDialog.getLatestDialog()));
        host.tapInDialog(getString(R.string.tp_device_tire_rr, hex(rightRear)));
        // Confirms the choice in the chooser; a second dialog follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        host.waitFor(Duration.ofMillis(300));
        // Its right button goes ahead with the swap; the cancel test presses the left one instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitFor(Duration.ofSeconds(2));

        // Both slots on the monitor are exchanged, not just one overwritten.
        assertArrayEquals(rightRear, frontDoor.sensor(1));
        assertArrayEquals(leftFront, frontDoor.sensor(3));
        // The left front wheel's id label now shows the right rear id.
        assertEquals(hex(rightRear), ((android.widget.TextView) leftFrontWheel.findViewById(R.id.tp_sensor_id)).getText().toString());
    }

    @Test
    public void theCardsDetailsShowTheMonitorsNameAddressAndFirmwareReadWhenBinding() {
        frontDoor.powerOn();
        // A fresh account, so the card found afterwards can only be the one bound here.
        StandIns.cloud().addAccount("tp-detail@example.com", PASSWORD);
        logInToDevices("tp-detail@example.com");
        scanForMonitors();
        bind(frontDoor);
        host.back();
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_mai_plugin_name) + "-A1B2"), Duration.ofSeconds(4));

        // Opens the details from the card's details icon.
        host.touch(host.find("ivDeviceDetails"));
        Activity details = host.waitUntil(() -> host.current() instanceof com.mibetro.midrive.app.device.DeviceDetailActivity, Duration.ofSeconds(3));
        assertTrue("expected the details, got " + details, details instanceof com.mibetro.midrive.app.device.DeviceDetailActivity);
        host.waitUntil(() -> host.texts().contains(frontDoor.address()), Duration.ofSeconds(3));
        // Asserted again after the wait so a failure prints every text on the screen.
        assertTrue(host.texts().toString(), host.texts().contains(frontDoor.address()));
        // Version and suffix are read from the monitor while binding and shown joined.
        assertTrue(host.texts().contains("0.3.15-b7"));
    }

    /** The right rear wheel's learn button, the help screen, and the new sensor id typed in. */
    private void learnRightRear(String sensorId) {
        // Right rear is the car_right_rear view; learnWheel does the work.
        learnWheel(R.id.car_right_rear, sensorId);
    }

    /** A wheel's learn button, the help screen, and the new sensor id typed in. */
    private void learnWheel(int wheel, String sensorId) {
        // Goes through the learn button inside the given wheel's view, then the help screen, whose
        // acknowledge button returns to the tire screen with an input dialog open.
        host.current().findViewById(wheel).findViewById(R.id.tp_tire_learn).performClick();
        host.waitUntil(() -> host.current() instanceof DeviceEnterHelpActivity, Duration.ofSeconds(3));
        host.tap("tp_tire_know");
        host.waitUntil(() -> host.current() instanceof DeviceTireActivity, Duration.ofSeconds(3));
        // The input dialog is the newest one shown.
        Dialog input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.edit)).setText(sensorId);
        // Submits the id; callers confirm any follow-up dialog themselves.
        input.findViewById(R.id.btn_right).performClick();
        host.waitFor(Duration.ofMillis(300));
    }

    @Test
    public void learningARightRearSensorRefusesAnEmptyIdAndWritesARealOneToTheMonitor() {
        // A monitor of its own: the plug-in keeps one session per monitor while the process lives.
        TireMonitorStandIn van = new TireMonitorStandIn("70mai_t01_E5F6", "C4:7C:8D:6A:E5:F6", "k3y-e5f6", 1, "0.3.15", "");
        van.powerOn();
        logInToDevices(owning("tp-learn@example.com", van, "Learn tyres"));
        openSettings("Learn tyres");
        host.tap(getString(R.string.tp_device_setting_tire));
        host.waitUntil(() -> host.texts().contains(hex(van.sensor(3))), Duration.ofSeconds(6));

        // Counts frames before the first entry so the check after it can prove nothing was sent.
        int sent = van.received().size();
        learnRightRear("00000000");
        // The first entry must add no frame to what the monitor received.
        assertEquals(sent, van.received().size());
        learnRightRear("1A2B3C4D");
        // A second dialog follows the accepted entry, and its right button sends the write.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        byte[] learned = {0x1A, 0x2B, 0x3C, 0x4D};
        // Once the learned id is on screen, the write has finished.
        host.waitUntil(() -> host.texts().contains(hex(learned)), Duration.ofSeconds(5));

        assertArrayEquals(learned, van.sensor(3));
        // Checks the first byte of the newest frame the monitor received.
        assertEquals(0x0E, van.received().get(van.received().size() - 1)[0]);
        assertTrue(host.texts().contains(hex(learned)));
    }

    @Test
    public void aSwapCancelledAtItsConfirmationLeavesTheNextLearnOnItsOwnWheel() {
        TireMonitorStandIn cab = new TireMonitorStandIn("70mai_t01_3A4B", "C4:7C:8D:6A:3A:4B", "k3y-3a4b", 1, "0.3.15", "");
        cab.powerOn();
        logInToDevices(owning("tp-swapcancel@example.com", cab, "Cab tyres"));
        openSettings("Cab tyres");
        byte[] rightRear = cab.sensor(3);
        host.tap(getString(R.string.tp_device_setting_tire));
        host.waitUntil(() -> host.texts().contains(hex(rightRear)), Duration.ofSeconds(6));
        // Starts a swap of the left front with the right rear, the same steps as the swap test up
        // to the last dialog.
        host.current().findViewById(R.id.car_left_front).findViewById(R.id.tp_tire_exchange).performClick();
        host.waitFor(Duration.ofMillis(300));
        host.tapInDialog(getString(R.string.tp_device_tire_rr, hex(rightRear)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        host.waitFor(Duration.ofMillis(300));
        // The left button backs out of the final confirmation, so no swap is written.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();

        // The left front learn must write to the left front slot, not to the wheel the cancelled
        // swap named.
        learnWheel(R.id.car_left_front, "1A2B3C4D");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        byte[] learned = {0x1A, 0x2B, 0x3C, 0x4D};
        host.waitUntil(() -> host.texts().contains(hex(learned)), Duration.ofSeconds(5));

        // Slot 1 holds the learned id and slot 3 still holds its original id.
        assertArrayEquals(learned, cab.sensor(1));
        assertArrayEquals(rightRear, cab.sensor(3));
    }

    @Test
    public void raisingTheFrontStandardPressureWritesItToTheMonitorAndMovesTheUpperThreshold() {
        TireMonitorStandIn car = new TireMonitorStandIn("70mai_t01_0A0B", "C4:7C:8D:6A:0A:0B", "k3y-0a0b", 1, "0.3.15", "");
        car.powerOn();
        logInToDevices(owning("tp-pressure@example.com", car, "Pressure tyres"));
        openSettings("Pressure tyres");
        host.tap(getString(R.string.tp_device_setting_pressure));
        // The settings open with a standard of 2.4 BAR.
        host.waitUntil(() -> host.texts().contains("2.4 BAR"), Duration.ofSeconds(6));
        // The expected thresholds fit 75 % and 125 % of the standard: 2.4 gives 1.8 and 3.0; later
        // 2.8 gives 2.1 and 3.5.
        assertTrue(host.texts().contains(getString(R.string.tp_device_setting_pressure_range_threshold, "1.8", "3.0")));

        host.tap("2.4 BAR");
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheel's selected row reads as the rows around it ("2.4 BAR …", not "24").
        assertEquals("2.4 BAR " + getString(R.string.tp_device_setting_pressure_small_car_recommend),
                ((android.widget.TextView) ((android.view.ViewGroup) picker.findViewById(R.id.content)).getChildAt(0)).getText().toString());
        // The rows above and below (as a screen reader reads them) carry no recommendation.
        android.view.accessibility.AccessibilityNodeProvider rows = picker.findViewById(R.id.content).getAccessibilityNodeProvider();
        assertEquals("2.3 BAR", rows.createAccessibilityNodeInfo(3).getText().toString());
        assertEquals("2.5 BAR", rows.createAccessibilityNodeInfo(1).getText().toString());
        ((android.widget.NumberPicker) picker.findViewById(R.id.content)).setValue(28);
        picker.findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.texts().contains("2.8 BAR"), Duration.ofSeconds(5));

        // The monitor stores pressures in tenths of a bar: the front standard becomes 28, and the
        // other stays at 25.
        assertEquals(28, car.pressure(1));
        assertEquals(25, car.pressure(2));
        assertTrue(host.texts().contains(getString(R.string.tp_device_setting_pressure_range_threshold, "2.1", "3.5")));

        // The monitor's screen names each reading and gives its unit.
        host.back();
        // Two backs: from the pressure screen to the settings, then to the plug-in's main screen.
        host.back();
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.MainActivity, Duration.ofSeconds(3));
        // The front reading is found through its label, then read from the label's parent, so it
        // must sit in the same group as the label.
        View front = findText(host.current().getWindow().getDecorView(), getString(R.string.tp_main_front_pressure));
        // The front reading shows the new 2.8 BAR standard with its unit.
        assertEquals("2.8 BAR", ((android.widget.TextView) ((View) front.getParent()).findViewById(R.id.front_pressure)).getText().toString());
        // The unchanged 2.5 BAR reading is shown too.
        assertTrue(host.texts().toString(), host.texts().contains("2.5 BAR"));
    }

    @Test
    public void theDisplayModePickedInItsDialogIsWrittenToTheMonitorAndPickingTheSetOneSendsNothing() {
        TireMonitorStandIn bus = new TireMonitorStandIn("70mai_t01_1C2D", "C4:7C:8D:6A:1C:2D", "k3y-1c2d", 1, "0.3.15", "");
        bus.powerOn();
        logInToDevices(owning("tp-lcd@example.com", bus, "Display tyres"));
        openSettings("Display tyres");
        // value1 is the mode the monitor reports at first; value2 is the one the test switches to.
        String steady = getString(R.string.tp_device_setting_lcd_value1);
        String other = getString(R.string.tp_device_setting_lcd_value2);
        assertTrue(host.texts().contains(steady));
        // A settings row: its value sits beside its name, not under it.
        View decor = host.current().getWindow().getDecorView();
        // Equal tops mean the name and the value share one line.
        assertEquals(findText(decor, getString(R.string.tp_device_setting_lcd)).getTop(), findText(decor, steady).getTop());

        int sent = bus.received().size();
        host.tap(getString(R.string.tp_device_setting_lcd));
        // Picking the mode already set must add no frame.
        host.tapInDialog(steady);
        assertEquals(sent, bus.received().size());
        host.tap(getString(R.string.tp_device_setting_lcd));
        host.tapInDialog(other);
        host.waitUntil(() -> host.texts().contains(other), Duration.ofSeconds(5));
        // The monitor now holds display mode 1.
        assertEquals(1, bus.lcd());

        host.back();
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.MainActivity, Duration.ofSeconds(3));
        host.tap("title_bar_more");
        host.waitUntil(() -> host.current() instanceof DeviceReconnectActivity, Duration.ofSeconds(3));
        // Reconnects so the settings are shown again after leaving them.
        host.tap("tp_reconnect_retry");
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_device_setting_lcd)), Duration.ofSeconds(10));
        // The reopened settings show the new mode and not the old one.
        assertTrue(host.texts().contains(other));
        assertTrue(!host.texts().contains(steady));
    }

    @Test
    public void aNewMonitorGoesOnTheCarPickedAfterBindingAndTheNextStartReportsItsStatistics() {
        frontDoor.powerOn();
        // A fresh account with no cars, so the selector opens on its add-car entry.
        long user = StandIns.cloud().addAccount("tp-car@example.com", PASSWORD);
        logInToDevices("tp-car@example.com");
        scanForMonitors();
        bind(frontDoor);

        // The account has no car yet: one is added from the selector, which then lists it.
        String addCar = host.application().getString(com.mibetro.midrive.app.R.string.usercenter_device_add_car);
        // After binding, the car selector comes up; the wait allows up to 4 s for the add-car
        // entry to show.
        host.waitUntil(() -> host.find(addCar) != null, Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), host.current() instanceof VehicleSelectorActivity);
        host.tap(addCar);
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.vehicle_series));
        host.type("edit", "Family wagon");
        // Confirms the name dialog on top of the add-car form.
        host.tapOnTop("btn_right");
        host.tap("complete_button");
        host.waitUntil(() -> host.current() instanceof VehicleSelectorActivity && host.texts().contains("Family wagon"), Duration.ofSeconds(4));
        // Once a car exists, the add-car entry must be gone from the list.
        assertTrue(host.texts().toString(), host.texts().contains("Family wagon") && !host.texts().contains(addCar));
        // The id of the account's first, and only, car, which the monitor's record must point at.
        long car = StandIns.cloud().me.getCars(user).get(0).getLongValue("id");
        host.tap("Family wagon");
        host.tap("complete");
        host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(4));
        // Dismisses the single-button dialog shown after the car is picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single).performClick();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        assertEquals(car, StandIns.cloud().dashCam.getDevice(user, frontDoor.address()).getLongValue("accountCarId"));
        // No statistics are reported during the first session; the restart below is what sends
        // them.
        assertEquals(null, StandIns.cloud().offlineStatus.statistics(frontDoor.address()));
        // The car's details list the monitor under its devices.
        host.tap("Me");
        host.tap("tvUserName");
        host.tap("Car");
        host.waitUntil(() -> host.find("Family wagon") != null, Duration.ofSeconds(4));
        host.tap("Family wagon");
        // The nickName is read from the cloud, since this monitor was named during binding.
        String monitor = StandIns.cloud().dashCam.getDevice(user, frontDoor.address()).getString("nickName");
        host.waitUntil(() -> host.texts().contains(monitor), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains(monitor));

        // The process ends; the app starts again with the user still logged in.
        startAgain();
        // Statistics are sent some time after the restart, so the test waits up to 8 s.
        host.waitUntil(() -> StandIns.cloud().offlineStatus.statistics(frontDoor.address()) != null, Duration.ofSeconds(8));
        JSONObject reported = StandIns.cloud().offlineStatus.statistics(frontDoor.address());
        assertNotNull(reported);
        // fWversion is the field name the report uses; it carries the joined version and suffix.
        assertEquals(reported.toString(), "0.3.15-b7", reported.getString("fWversion"));
        assertEquals(frontDoor.address(), reported.getString("deviceId"));
    }

    @Test
    public void aMonitorWithoutAGSensorGetsNoGSensorRowButKeepsItsDisplayAndLearnRows() {
        TireMonitorStandIn old = new TireMonitorStandIn("70mai_t01_2E3F", "C4:7C:8D:6A:2E:3F", "k3y-2e3f", 1, "0.3.10", "");
        // This monitor lacks a G-sensor; nearSensor is the id it reports hearing while learning.
        old.withoutGsensor();
        old.nearSensor = "1A2B3C4D";
        old.powerOn();
        logInToDevices(owning("tp-nogsensor@example.com", old, "Old tyres"));
        openSettings("Old tyres");
        // The learn-mode row is the marker that the settings have loaded.
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_device_setting_learn_mode)), Duration.ofSeconds(4));

        assertTrue(host.texts().contains(getString(R.string.tp_device_setting_lcd_value1)));
        assertTrue(host.texts().contains(getString(R.string.tp_device_setting_learn_mode)));
        // No G-sensor row for this monitor, while the display and learn-mode rows stay.
        assertTrue(!host.texts().contains(getString(R.string.tp_device_setting_gsener)));
        // Checks the first byte of the third frame the monitor received.
        assertEquals(0x12, old.received().get(2)[0]);

        // The learn-mode row lists the four sensors read from the monitor; a wheel's row picks it.
        host.tap(getString(R.string.tp_device_setting_learn_mode));
        // The learn screen is ready once the fourth sensor's id shows.
        host.waitUntil(() -> host.texts().contains(hex(old.sensor(4))), Duration.ofSeconds(6));
        assertTrue(host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearnActivity);
        assertTrue(host.texts().contains(hex(old.sensor(1))));
        // Each row names its wheel beside its sensor.
        for (int wheel : new int[]{R.string.tp_wheel_left_front, R.string.tp_wheel_right_front, R.string.tp_wheel_left_rear, R.string.tp_wheel_right_rear}) {
            assertTrue(host.texts().toString(), host.texts().contains(getString(wheel)));
        }
        // tp_lf_tire_learn is the left front wheel's row.
        host.tap("tp_lf_tire_learn");
        assertTrue(host.texts().contains(getString(R.string.tp_device_learn_mode_select)));
        assertEquals(View.VISIBLE, host.find("car_body_select").getVisibility());
        // Converts 160 dp with the screen density, as the other size checks do.
        assertTrue("the car is 160 dp", host.find("car_body_select").getWidth() >= 160 * host.current().getResources().getDisplayMetrics().density);

        // Its Confirm opens the learning page, which names the wheel and tells how to learn it.
        host.tap(getString(R.string.confirm));
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearningActivity, Duration.ofSeconds(3));
        assertTrue(String.valueOf(host.current()), host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearningActivity);
        String tip = getString(R.string.tp_device_learnning, getString(R.string.tp_device_learn_lf));
        assertTrue(host.texts().toString(), host.texts().contains(tip));
        // The tip must run to more than one line.
        assertTrue(tip, tip.contains("\n"));

        // The new sensor near the phone is heard; its bind writes it to the left front wheel.
        byte[] learned = {0x1A, 0x2B, 0x3C, 0x4D};
        // A dialog naming the heard sensor's id appears once the monitor reports it.
        host.waitUntil(() -> AppHost.dialogWith(hex(learned)) != null, Duration.ofSeconds(4));
        // Confirms inside that very dialog, so an older dialog cannot take the tap.
        host.tapInDialog(AppHost.dialogWith(hex(learned)), getString(R.string.confirm));
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearnActivity, Duration.ofSeconds(4));
        // The heard sensor is written to slot 1, the left front wheel.
        assertArrayEquals(learned, old.sensor(1));
        assertTrue(String.valueOf(host.current()), host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearnActivity);
    }

    /** On the learn-mode screen: a wheel's row, Confirm, and the sensor the monitor hears bound to it. */
    private void learnOnLearnScreen(String wheel, byte[] heard) {
        // wheel is the row's view name, such as tp_lf_tire_learn.
        host.tap(wheel);
        host.tap(getString(R.string.confirm));
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearningActivity, Duration.ofSeconds(3));
        // Waits for the dialog naming the heard id; the caller must have set nearSensor to that id
        // first.
        host.waitUntil(() -> AppHost.dialogWith(hex(heard)) != null, Duration.ofSeconds(4));
        host.tapInDialog(AppHost.dialogWith(hex(heard)), getString(R.string.confirm));
        // Learning ends back on the learn-mode screen, so the next call can start from there.
        host.waitUntil(() -> host.current() instanceof com.mibetro.tirepressure.ui.activity.DeviceTireLearnActivity, Duration.ofSeconds(4));
    }

    @Test
    public void learningASecondWheelOnTheLearnModeScreenKeepsTheSensorLearnedForTheFirst() {
        TireMonitorStandIn truck = new TireMonitorStandIn("70mai_t01_4C5D", "C4:7C:8D:6A:4C:5D", "k3y-4c5d", 1, "0.3.15", "");
        truck.nearSensor = "1A2B3C4D";
        truck.powerOn();
        logInToDevices(owning("tp-learntwo@example.com", truck, "Truck tyres"));
        openSettings("Truck tyres");
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_device_setting_learn_mode)), Duration.ofSeconds(4));
        host.tap(getString(R.string.tp_device_setting_learn_mode));
        host.waitUntil(() -> host.texts().contains(hex(truck.sensor(4))), Duration.ofSeconds(6));
        byte[] first = {0x1A, 0x2B, 0x3C, 0x4D};
        byte[] second = {0x5E, 0x6F, 0x70, 0x71};

        learnOnLearnScreen("tp_lf_tire_learn", first);
        // Changes the sensor the monitor hears before the second learn.
        truck.nearSensor = "5E6F7071";
        learnOnLearnScreen("tp_rf_tire_learn", second);

        // Slot 2 is the right front wheel.
        assertArrayEquals(second, truck.sensor(2));
        // The first learn's sensor is still in slot 1 after the second learn.
        assertArrayEquals(first, truck.sensor(1));
    }

    @Test
    public void newerFirmwareInTheCloudIsPromptedAtStartAndTheUpgradeScreenDownloadsItAndPushesItOverDfu() throws Exception {
        garage.powerOn();
        StandIns.cloud().addAccount("tp-ota@example.com", PASSWORD);
        // A 96-byte image whose bytes are i * 7 cut to a byte: for i = 37, 259 is stored as 3.
        byte[] image = new byte[96];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        byte[] zipped = FirmwareImages.dfuZip(image);
        // putImage returns a path, which is joined to the cloud's base address to form the
        // download URL.
        String url = StandIns.cloud().getBaseUrl() + StandIns.cloud().dashCam.putImage("tp-0.3.16.zip", zipped);
        // Version 0.3.16 for the same type and module as the bound monitor, which runs 0.3.10; the
        // size given is that of the zipped file.
        StandIns.cloud().dashCam.addFirmware(12, 12001, "0.3.16", url, "", zipped.length, "Faster learning");
        logInToDevices("tp-ota@example.com");
        scanForMonitors();
        bind(garage);
        host.back();
        // The next start checks the firmware of the monitors the phone holds.
        startAgain();
        // Write access to storage is granted before the download.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called before the wait for the app's main screen; the firmware prompt is looked for
        // after it.
        SignIn.onValidatedNetwork();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap("Devices");
        host.waitUntil(() -> host.texts().contains(getString(R.string.tp_mai_plugin_name) + "-C3D4"), Duration.ofSeconds(4));
        host.touch(host.find("ivDeviceDetails"));
        host.waitUntil(() -> host.texts().contains("0.3.10"), Duration.ofSeconds(4));
        // The start's update check prompts once, on the next screen that comes up.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != null && tip.isShowing());
        // It names the monitor.
        assertEquals(tip, AppHost.dialogWith(getString(R.string.upgrade_device_tips, getString(R.string.tp_mai_plugin_name) + "-C3D4")));
        // Its right button opens the upgrade screen; the test then goes back and reaches it a
        // second way, through the firmware row.
        tip.findViewById(R.id.btn_right).performClick();
        Activity prompted = host.waitUntil(() -> host.current() instanceof FWUpgradeActivity, Duration.ofSeconds(3));
        assertTrue(String.valueOf(prompted), prompted instanceof FWUpgradeActivity);
        host.back();
        host.waitUntil(() -> host.current() instanceof com.mibetro.midrive.app.device.DeviceDetailActivity, Duration.ofSeconds(3));

        // The firmware row is the parent of the text showing the current version.
        View firmwareRow = (View) findText(host.current().getWindow().getDecorView(), "0.3.10").getParent();
        // Its notify marker is visible because newer firmware is on offer.
        assertEquals(View.VISIBLE, firmwareRow.findViewById(R.id.notify).getVisibility());
        firmwareRow.performClick();
        host.waitUntil(() -> host.current() instanceof FWUpgradeActivity, Duration.ofSeconds(3));
        // The image is not on the phone yet: the upgrade screen downloads it, then pushes it over Nordic DFU.
        android.widget.TextView button = (android.widget.TextView) host.find("download");
        assertEquals(getString(R.string.download), button.getText().toString());
        // The image's date and size are labelled.
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.List.of(getString(R.string.tp_ota_release_date), getString(R.string.tp_ota_size))));
        // a button (48 dp high), not a line of text on the screen's edge
        assertTrue(button.getHeight() >= 48 * button.getResources().getDisplayMetrics().density);
        host.tap("download");
        String pushNow = getString(R.string.push_now);
        // The same button turns into push-now when the download ends; up to 10 s.
        host.waitUntil(() -> pushNow.contentEquals(button.getText()), Duration.ofSeconds(10));
        host.tap("download");
        assertTrue("the push's progress is a box over a dimmed page", AppHost.boxed(AppHost.dialogWith(getString(R.string.tp_device_ota_pushing))));
        // Robolectric records started services without running them, so the test waits for the DFU
        // request to be queued.
        host.waitUntil(() -> shadowOf(host.application()).peekNextStartedService() != null, Duration.ofSeconds(3));
        // Builds DfuService from the queued intent and runs one start command by hand to carry out
        // the push.
        Robolectric.buildService(DfuService.class,
                shadowOf(host.application()).getNextStartedService()).create().startCommand(0, 1);
        String done = getString(R.string.tp_device_ota_push_success);
        host.waitUntil(() -> AppHost.dialogWith(done) != null, Duration.ofSeconds(20));
        // The monitor ends up holding the unzipped image, byte for byte.
        assertArrayEquals(image, garage.dfuImage());
        assertNotNull(AppHost.dialogWith(done));
    }
}
