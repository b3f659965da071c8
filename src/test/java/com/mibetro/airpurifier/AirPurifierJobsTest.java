package com.mibetro.airpurifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementAddActivity;
import com.mibetro.airpurifier.ui.activity.DeviceFilterElementSettingActivity;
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
    private static final String FILTER_ACCOUNT = "filters@example.com";
    private String account = ACCOUNT;
    private static final String PASSWORD = "secret123";

    private AppHost host;
    private AirPurifierStandIn cabin;
    private AirPurifierStandIn spare;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
        StandIns.cloud().addAccount(FILTER_ACCOUNT, PASSWORD);
    }

    @Before
    public void phoneWithPurifiersNearby() {
        host = new AppHost();
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BlePeripheral.bluetoothOn();
        cabin = new AirPurifierStandIn("MaiAirPurifier_5E01", "D0:11:22:33:5E:01", "pk-5e01", 1, "1.0.4");
        spare = new AirPurifierStandIn("MaiAirPurifier_5E02", "D0:11:22:33:5E:02", "pk-5e02", 1, "1.0.2");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private long userId() {
        return StandIns.cloud().getAccount(account).getUserID();
    }

    private void logInToDevices() {
        host.launch();
        host.waitFor(Duration.ofSeconds(3));
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap("Devices");
    }

    /** Adds the purifier through the guide and leaves the car offer: its screen is on top. */
    private void addThroughTheGuide(AirPurifierStandIn purifier) {
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.ap_mai_category));
        host.tap("checkbox_container");
        host.tap("next");
        host.waitUntil(() -> !(host.current() instanceof ScanActivity), Duration.ofSeconds(9));
        host.tap(purifier.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));
        host.back();
        host.waitUntil(() -> host.current() instanceof com.mibetro.airpurifier.ui.activity.MainActivity, Duration.ofSeconds(3));
    }

    @Test
    public void installingAFilterElementResetsTheRunTimeOnThePurifierAndListsTheElement() {
        account = FILTER_ACCOUNT;
        cabin.powerOn();
        logInToDevices();
        addThroughTheGuide(cabin);

        host.tap("filter_setting");
        assertTrue(host.current() instanceof DeviceFilterElementSettingActivity);
        host.tap("action_buttom");
        assertTrue(host.current() instanceof DeviceFilterElementAddActivity);
        host.tap("action_buttom");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.current() instanceof DeviceFilterElementSettingActivity, Duration.ofSeconds(12));

        assertTrue("expected the filter settings, got " + host.current(), host.current() instanceof DeviceFilterElementSettingActivity);
        // PM2.5 is not ticked: the formaldehyde element (type 1) is set with its run time from zero.
        assertEquals(1, cabin.filterType());
        assertArrayEquals(new int[]{0, 0, 0}, cabin.runTime());
        com.mibetro.airpurifier.manager.DeviceManager store = com.mibetro.airpurifier.manager.DeviceManager.getInstance(host.application());
        com.mibetro.airpurifier.model.DBDeviceFilterElement installed = store.getFilterElement(store.getDeviceInfo(cabin.address()).getFilterId());
        assertEquals(Integer.valueOf(1), installed.getFilterType());
    }

    @Test
    public void addPurifierBindsItOnTheDeviceAndInTheCloudAndShowsItsCard() {
        cabin.powerOn();
        spare.powerOn();
        logInToDevices();

        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.ap_mai_category));
        host.tap("checkbox_container");
        host.tap("next");
        Activity results = host.waitUntil(() -> !(host.current() instanceof ScanActivity), Duration.ofSeconds(9));
        assertTrue("expected the scan results, got " + results, results instanceof ScanResultActivity);
        assertTrue(host.texts().contains(spare.name()));
        host.tap(cabin.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));

        assertEquals(String.valueOf(userId()), cabin.boundUser());
        assertNull(spare.boundUser());
        JSONObject stored = StandIns.cloud().dashCam.getDevice(userId(), cabin.address());
        assertNotNull(stored);
        assertEquals("pk-5e01", stored.getString("connectKey"));
        // Leaving the offer to put it on a car opens the new purifier's screen: no filter yet.
        host.back();
        Activity main = host.waitUntil(() -> host.current() instanceof com.mibetro.airpurifier.ui.activity.MainActivity, Duration.ofSeconds(3));
        assertTrue("expected the purifier's screen, got " + main, main instanceof com.mibetro.airpurifier.ui.activity.MainActivity);
        assertTrue(host.texts().toString(), host.texts().contains(stored.getString("nickName")));
        assertTrue(host.texts().contains(host.application().getString(R.string.ap_device_filter_empty)));
    }
}
