package com.mibetro.tirepressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.tirepressure.ui.activity.guide.BindActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanFailActivity;
import com.mibetro.tirepressure.ui.activity.guide.ScanResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ble.BlePeripheral;
import standin.ble.TireMonitorStandIn;

/** The tire-pressure monitor's jobs, from the app's start, against two stand-in monitors. */
@RunWith(RobolectricTestRunner.class)
public class TirePressureJobsTest {
    private static final String ACCOUNT = "tires@example.com";
    private static final String PASSWORD = "secret123";

    private AppHost host;
    private TireMonitorStandIn frontDoor;
    private TireMonitorStandIn garage;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
    }

    @Before
    public void phoneWithMonitorsNearby() {
        host = new AppHost();
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BlePeripheral.bluetoothOn();
        frontDoor = new TireMonitorStandIn("70mai_t01_A1B2", "C4:7C:8D:6A:A1:B2", "k3y-a1b2", 1, "0.3.15", "-b7");
        garage = new TireMonitorStandIn("70mai_t01_C3D4", "C4:7C:8D:6A:C3:D4", "k3y-c3d4", 1, "0.3.10", "");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private long userId() {
        return StandIns.cloud().getAccount(ACCOUNT).getUserID();
    }

    /** Logs in through the form and opens the Devices tab. */
    private void logInToDevices() {
        host.launch();
        host.waitFor(Duration.ofSeconds(3));
        host.type("account", ACCOUNT);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap("Devices");
    }

    /** Device tab, add device, the tire monitor's tile, the guide's check and next: the scan. */
    private Activity scanForMonitors() {
        host.tap("iv_nav_add_device");
        host.tap("Tp mai catagory name");
        host.tap("checkbox_container");
        host.tap("next");
        return host.waitUntil(() -> !(host.current() instanceof com.mibetro.tirepressure.ui.activity.guide.ScanActivity), Duration.ofSeconds(9));
    }

    /** Picks a monitor on the scan result screen and waits for binding to end. */
    private void bind(TireMonitorStandIn monitor) {
        host.tap(monitor.name());
        host.waitUntil(() -> host.current() instanceof BindActivity, Duration.ofSeconds(3));
        host.waitUntil(() -> !(host.current() instanceof BindActivity), Duration.ofSeconds(10));
    }

    private String getString(int id) {
        return host.application().getString(id);
    }

    @Test
    public void aScanThatFindsNoMonitorOpensTheFailScreenAndSendsNothing() {
        logInToDevices();

        Activity after = scanForMonitors();

        assertTrue("expected the fail screen, got " + after, after instanceof ScanFailActivity);
        assertTrue(frontDoor.received().isEmpty());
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
        bind(frontDoor);

        assertEquals(String.valueOf(userId()), frontDoor.boundUser());
        assertNotNull(frontDoor.clockSeconds());
        JSONObject stored = StandIns.cloud().dashCam.getDevice(userId(), frontDoor.address());
        assertNotNull(stored);
        assertEquals("k3y-a1b2", stored.getString("connectKey"));
        assertEquals(12001, stored.getIntValue("module"));
        assertEquals(null, garage.boundUser());
        // The app offers to put it on a car; leaving that shows its card on the Devices tab.
        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        host.waitFor(Duration.ofSeconds(2));
        assertTrue(host.texts().toString(), host.texts().contains(getString(R.string.tp_mai_plugin_name) + "-A1B2"));
    }
}
