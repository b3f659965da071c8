/*
 * Robolectric tests that drive the app through AppHost, from login to the purifier screens. The
 * cloud and accounts come from StandIns, and the purifiers are AirPurifierStandIn objects that
 * answer over Bluetooth. StandIns is started once per class, so accounts and bindings outlive each
 * test, and each test logs in with its own account through the account field. @Before builds a
 * fresh host, grants permissions, turns Bluetooth on and makes two purifiers, cabin and spare.
 * @After resets AppHost. Each test logs in, opens Devices and acts through taps and waits. It then
 * checks three places: the purifier's own state, the cloud's records and the texts on screen.
 */
package com.mibetro.airpurifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementAddActivity;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementSettingActivity;
import com.mibetro.airpurifier.ui.activity.DeviceReconnectActivity;
import com.mibetro.airpurifier.ui.activity.DeviceSettingActivity;
import com.mibetro.airpurifier.ui.activity.guide.BindActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanActivity;
import com.mibetro.airpurifier.ui.activity.guide.ScanResultActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ble.AirPurifierStandIn;
import standin.ble.BlePeripheral;

/** The air purifier's jobs, from the app's start, against two stand-in purifiers. */
@RunWith(RobolectricTestRunner.class)
public class AirPurifierJobsTest {
    /** One account per test: the cloud keeps what an earlier test bound. */
    private static final String ACCOUNT = "air@example.com";
    /**
     * Registered in startStandIns for the filter test, so that test starts with no purifier bound.
     */
    private static final String FILTER_ACCOUNT = "filters@example.com";
    /**
     * logInToDevices and userId both read this field, so a test sets it before logging in. JUnit
     * makes a new instance for each test method, so it starts as ACCOUNT each time.
     */
    private String account = ACCOUNT;
    private static final String PASSWORD = "secret123";

    private AppHost host;
    private AirPurifierStandIn cabin;
    private AirPurifierStandIn spare;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Starts StandIns and registers ACCOUNT. The later accounts are added through
        // StandIns.cloud().
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
        StandIns.cloud().addAccount(FILTER_ACCOUNT, PASSWORD);
    }

    @Before
    public void phoneWithPurifiersNearby() {
        host = new AppHost();
        // Grants the Bluetooth scan and connect permissions and both location permissions up
        // front, for the guide's scan and the connections.
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BlePeripheral.bluetoothOn();
        // The arguments are name, address and connect key, which other code here reads as name(),
        // address() and connectKey(), then an int and a version string. The two purifiers differ
        // in name, address, key and version.
        cabin = new AirPurifierStandIn("MaiAirPurifier_5E01", "D0:11:22:33:5E:01", "pk-5e01", 1, "1.0.4");
        spare = new AirPurifierStandIn("MaiAirPurifier_5E02", "D0:11:22:33:5E:02", "pk-5e02", 1, "1.0.2");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private long userId() {
        // Looks up the user of the current account value, so it must run after a test has set that
        // account.
        return StandIns.cloud().getAccount(account).getUserID();
    }

    /**
     * Launches the app, passes the splash, types the account and PASSWORD, ticks the agreement box
     * and logs in. It waits up to 6 s for MainActivity and then opens the Devices tab. The account
     * must already exist in the cloud.
     */
    private void logInToDevices() {
        host.launch();
        host.leaveSplash();
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap("Devices");
    }

    /** A new account that bound the purifier earlier: the cloud lists it, the purifier knows its user. */
    private void owning(String name, AirPurifierStandIn purifier, String nickName) {
        // Switches the test to this account, so the later login and userId use it.
        account = name;
        // addAccount returns the new user's id, which is used on the purifier side below.
        long user = StandIns.cloud().addAccount(name, PASSWORD);
        JSONObject device = new JSONObject();
        // The purifier's address is the cloud's deviceId and is also the key that getDevice and
        // the detail screen use. nickName is the text the tests wait for on the card.
        device.put("deviceId", purifier.address());
        device.put("type", 17);
        device.put("module", 17001);
        device.put("connectKey", purifier.connectKey());
        device.put("nickName", nickName);
        device.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice(name, device);
        // Binds on the purifier with the user id as a string, the form boundUser is compared in.
        purifier.bindTo(String.valueOf(user));
    }

    /** The main looper's clock moves past the scan and the 30 s connect timeout. */
    private void connectTimeoutPasses() {
        // Moves the main looper's clock 40 s, which is past the 30 s connect timeout with room for
        // the scan. The short waitFor then lets the UI take in the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        host.waitFor(Duration.ofMillis(500));
    }

    /** Adds the purifier through the guide and leaves the car offer: its screen is on top. */
    private void addThroughTheGuide(AirPurifierStandIn purifier) {
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.ap_mai_category));
        // 24 dp is turned into pixels with the screen density: at density 2.0 the box must be at
        // least 48 px high.
        assertTrue("the guide's check box is 24 dp", host.find("checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        host.tap("checkbox_container");
        host.tap("next");
        // The scan screen leaves by itself once the scan ends. The wait gives it up to 9 s.
        host.waitUntil(() -> !(host.current() instanceof ScanActivity), Duration.ofSeconds(9));
        host.tap(purifier.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        // The bind screen also closes by itself when binding finishes. Going back from the screen
        // that follows takes the user into the purifier's screen.
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));
        host.back();
        host.waitUntil(() -> host.current() instanceof com.mibetro.airpurifier.ui.activity.MainActivity, Duration.ofSeconds(3));
    }

    @Test
    public void installingAFilterElementResetsTheRunTimeOnThePurifierAndListsTheElement() {
        // Uses the account that has nothing bound yet, so the guide adds the cabin purifier
        // afresh.
        account = FILTER_ACCOUNT;
        cabin.powerOn();
        logInToDevices();
        addThroughTheGuide(cabin);

        host.tap("filter_setting");
        assertTrue(host.current() instanceof DeviceFilterElementSettingActivity);
        host.tap("action_buttom");
        assertTrue(host.current() instanceof DeviceFilterElementAddActivity);
        assertTrue("a type's check box is 24 dp", host.find("checkbox").getHeight() >= 24 * host.current().getResources().getDisplayMetrics().density);
        // Add waits until a type is ticked; it is a button (48 dp high), not a line of text on the edge.
        assertFalse(host.find("action_buttom").isEnabled());
        assertTrue(host.find("action_buttom").getHeight() >= 48 * host.current().getResources().getDisplayMetrics().density);
        // The type is ticked by tapping its label text, which is what enables the Add button.
        host.tap(host.application().getString(R.string.ap_filter_element_name_formaldehyde));
        assertTrue(host.find("action_buttom").isEnabled());
        host.tap("action_buttom");
        // Confirms with the dialog's right-hand button. The app then writes the filter to the
        // purifier and returns within 12 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.current() instanceof DeviceFilterElementSettingActivity, Duration.ofSeconds(12));

        assertTrue("expected the filter settings, got " + host.current(), host.current() instanceof DeviceFilterElementSettingActivity);
        // The formaldehyde element (type 1) is set with its run time from zero.
        assertEquals(1, cabin.filterType());
        // Three zero fields show the run time was reset on the purifier itself, not only in the
        // app.
        assertArrayEquals(new int[]{0, 0, 0}, cabin.runTime());
        // Also checks the app's local store: the device found by its address gives the filter id,
        // and that filter's type must be 1. Integer.valueOf matches the boxed type that
        // getFilterType returns.
        com.mibetro.airpurifier.manager.DeviceManager store = com.mibetro.airpurifier.manager.DeviceManager.getInstance(host.application());
        com.mibetro.airpurifier.model.DBDeviceFilterElement installed = store.getFilterElement(store.getDeviceInfo(cabin.address()).getFilterId());
        assertEquals(Integer.valueOf(1), installed.getFilterType());
    }

    @Test
    public void addPurifierBindsItOnTheDeviceAndInTheCloudAndShowsItsCard() {
        // Both purifiers are powered, so the scan must list both while only cabin gets bound.
        cabin.powerOn();
        spare.powerOn();
        logInToDevices();

        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.ap_mai_category));
        host.tap("checkbox_container");
        host.tap("next");
        // waitUntil returns the activity, so the assert can name the screen it actually reached.
        Activity results = host.waitUntil(() -> !(host.current() instanceof ScanActivity), Duration.ofSeconds(9));
        assertTrue("expected the scan results, got " + results, results instanceof ScanResultActivity);
        assertTrue(host.texts().contains(spare.name()));
        host.tap(cabin.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));

        // Only the chosen purifier holds the user's id. spare stays unbound (null).
        assertEquals(String.valueOf(userId()), cabin.boundUser());
        assertNull(spare.boundUser());
        // The cloud keeps the purifier in its dashCam store, looked up by user id and address.
        // connectKey must be the one the purifier carries.
        JSONObject stored = StandIns.cloud().dashCam.getDevice(userId(), cabin.address());
        assertNotNull(stored);
        assertEquals("pk-5e01", stored.getString("connectKey"));
        // Leaving the offer to put it on a car opens the new purifier's screen: no filter yet.
        host.back();
        Activity main = host.waitUntil(() -> host.current() instanceof com.mibetro.airpurifier.ui.activity.MainActivity, Duration.ofSeconds(3));
        assertTrue("expected the purifier's screen, got " + main, main instanceof com.mibetro.airpurifier.ui.activity.MainActivity);
        // The card shows the nickName the cloud stored. On failure the message lists every text on
        // screen.
        assertTrue(host.texts().toString(), host.texts().contains(stored.getString("nickName")));
        assertTrue(host.texts().contains(host.application().getString(R.string.ap_device_filter_empty)));
    }

    @Test
    public void aPurifierThatNeverConfirmsTheConnectKeyEndsOnTheTimeoutScreen() {
        // This account is not made in startStandIns, so the test registers it itself.
        account = "air-silent@example.com";
        StandIns.cloud().addAccount(account, PASSWORD);
        // An anonymous subclass changes one reply only. For any frame of at least two bytes whose
        // first byte is 3 it returns null, and every other frame gets the normal answer.
        AirPurifierStandIn silent = new AirPurifierStandIn("MaiAirPurifier_5E03", "D0:11:22:33:5E:03", "pk-5e03", 1, "1.0.4") {
            @Override
            protected byte[] answer(byte[] frame) {
                // Takes the connect key and never answers it.
                return frame.length >= 2 && (frame[0] & 0xff) == 3 ? null : super.answer(frame);
            }
        };
        silent.powerOn();
        logInToDevices();

        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.ap_mai_category));
        host.tap("checkbox_container");
        host.tap("next");
        host.waitUntil(() -> !(host.current() instanceof ScanActivity), Duration.ofSeconds(9));
        host.tap(silent.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        // Advancing the clock only after the purifier has got a frame starting with 3 makes sure
        // the timeout covers that unanswered frame.
        host.waitUntil(() -> silent.received().stream().anyMatch(f -> (f[0] & 0xff) == 3), Duration.ofSeconds(5));
        connectTimeoutPasses();

        // After the timeout the app stays on the bind screen, shows the auth-timeout text and
        // binds nothing.
        assertTrue(host.current() instanceof BindActivity);
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.ap_guide_bind_auth_timeout)));
        assertNull(silent.boundUser());
    }

    @Test
    public void aPurifierThatCouldNotBeReachedIsReconnectedBeforeItsSettingsOpen() {
        owning("air-reconnect@example.com", spare, "Back seat air");
        spare.powerOn();
        // The purifier is powered but out of range, so every connect attempt runs into the
        // timeout.
        spare.setInRange(false);
        logInToDevices();
        host.waitUntil(() -> host.texts().contains("Back seat air"), Duration.ofSeconds(4));
        host.touch(host.find("name"));
        host.waitUntil(() -> host.current() instanceof com.mibetro.airpurifier.ui.activity.MainActivity, Duration.ofSeconds(3));
        // Lets the first connect attempt from the purifier screen time out before the more button
        // is tapped.
        connectTimeoutPasses();
        host.tap("title_bar_more");
        assertTrue("expected the reconnect screen, got " + host.current(), host.current() instanceof DeviceReconnectActivity);
        // Retry is the page's bottom button (48 dp high, in the page's lower half), not text at the top left.
        android.view.View retry = host.find("tp_reconnect_retry");
        // The button must be at least 48 dp high and its top must sit below half the root view's
        // height: with a 1920 px root, top > 960.
        assertTrue(retry.getHeight() >= 48 * retry.getResources().getDisplayMetrics().density && retry.getTop() > retry.getRootView().getHeight() / 2);

        // A retry while still out of range times out too and leaves the reconnect screen open.
        host.tap("tp_reconnect_retry");
        connectTimeoutPasses();
        assertTrue(host.current() instanceof DeviceReconnectActivity);
        // Once the purifier is back in range, one more retry connects and opens the settings
        // within 10 s.
        spare.setInRange(true);
        host.tap("tp_reconnect_retry");
        Activity settings = host.waitUntil(() -> host.current() instanceof DeviceSettingActivity, Duration.ofSeconds(10));
        assertTrue("expected the settings, got " + settings, settings instanceof DeviceSettingActivity);
        assertTrue(spare.isConnected());
        assertTrue(host.texts().contains("Back seat air"));
    }

    @Test
    public void theCardsDetailsShowThePurifiersNameAndAddress() {
        owning("air-detail@example.com", cabin, "Cabin air");
        logInToDevices();
        host.waitUntil(() -> host.texts().contains("Cabin air"), Duration.ofSeconds(4));

        // The details icon on the card opens the detail screen. The address can come in after the
        // screen shows, hence the wait below.
        host.touch(host.find("ivDeviceDetails"));
        Activity details = host.waitUntil(() -> host.current() instanceof com.mibetro.midrive.app.device.DeviceDetailActivity, Duration.ofSeconds(3));
        assertTrue("expected the details, got " + details, details instanceof com.mibetro.midrive.app.device.DeviceDetailActivity);
        host.waitUntil(() -> host.texts().contains(cabin.address()), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains(cabin.address()));
        assertTrue(host.texts().contains("Cabin air"));
    }

    @Test
    public void unbindingFromTheDetailsRemovesThePurifierFromTheCloudAndItsCard() {
        owning("air-unbind@example.com", cabin, "Cabin air");
        logInToDevices();
        host.waitUntil(() -> host.texts().contains("Cabin air"), Duration.ofSeconds(4));
        host.touch(host.find("ivDeviceDetails"));
        host.waitUntil(() -> host.current() instanceof com.mibetro.midrive.app.device.DeviceDetailActivity, Duration.ofSeconds(3));

        // The user reads the details a while: the list ignores a refresh within 3 s of its last one.
        host.waitFor(Duration.ofSeconds(4));
        // Unbinds and confirms with the dialog's right-hand button. The app then returns to
        // MainActivity.
        host.tap("tvUnBind");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(4));
        // Gives the device list time to refresh after the unbind before the card is checked.
        host.waitFor(Duration.ofSeconds(2));

        // The cloud no longer has the purifier under this user, and its card is gone from the
        // list.
        assertEquals(null, StandIns.cloud().dashCam.getDevice(userId(), cabin.address()));
        assertTrue(host.texts().toString(), !host.texts().contains("Cabin air"));
    }
}
