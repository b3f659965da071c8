/*
 * Drives the add-a-unit flow under Robolectric. A signed-in account opens the Devices tab, picks
 * the power station category, passes the guide's two pages and reaches the scan screen. The first
 * scan round runs out while the unit is switched off. Once the unit is switched on, the rescan
 * lists it, tapping its row binds it through the cloud, and the control page shows its battery.
 * The cloud and the unit are set up in code before sign-in, and the host is reset after each test.
 */
package com.mibetro.powerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.powerstation.ui.activity.BindActivity;
import com.mibetro.powerstation.ui.activity.BleScanActivity;
import com.mibetro.powerstation.ui.activity.GuideActivity;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import standin.ble.BlePeripheral;
import standin.ble.PowerStationStandIn;

/** Adding a power station from the Devices tab, from the app's start, with a new unit nearby: it binds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerStationAddTest {
    private static final String ACCOUNT = "power-add@example.com";
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class, so the account exists before any test signs in.
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theGuideAndScanFindTheUnitNearbyWhichBindsAndShowsItsBattery() {
        // Grants the Bluetooth scan and connect permissions and both location permissions on the
        // application before anything launches, so they already hold when the scan begins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BlePeripheral.bluetoothOn();
        // a new unit, bound to no one, as the factory registered it with the cloud
        PowerStationStandIn unit = new PowerStationStandIn("PS-9A10", "A4:C1:38:5E:9A:10", "00112233445566778899aabbccddeeff", 0);
        // The cloud gets the same hex key string the unit object was built with, so both sides
        // hold one key for the bind.
        StandIns.cloud().dashCam.addMadeDevice(unit.deviceId, 46, 46001, 0, unit.address(), null, unit.secret,
                "00112233445566778899aabbccddeeff", null);
        AppHost host = SignIn.startLoggedIn(ACCOUNT, PASSWORD);
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.main_tab_device_name));
        host.tap("iv_nav_add_device");
        // The category tap opens the guide; the wait allows up to three seconds for the activity
        // to switch.
        host.tap(host.application().getString(R.string.ps_2001_category_name));
        host.waitUntil(() -> host.current() instanceof GuideActivity, Duration.ofSeconds(3));

        // Next waits for the check; the second page's Next starts the scan.
        assertTrue(!host.find("ps_btn_step_one_next").isEnabled());
        // The density converts the 48 dp minimum touch height into pixels, for the size checks
        // here and on Scan again.
        float dp = host.current().getResources().getDisplayMetrics().density;
        assertTrue("Next is a button", host.find("ps_btn_step_one_next").getHeight() >= 48 * dp);
        // Ticking the Bluetooth box is what enables Next, as the asserts on either side show.
        host.tap("ps_bluetooth_checkbox");
        assertTrue(host.find("ps_btn_step_one_next").isEnabled());
        host.tap("ps_btn_step_one_next");
        // Half a second lets the second page appear before its tips are checked.
        host.waitFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, host.find("ps_tv_open_ble_tips").getVisibility());
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.next));
        host.waitUntil(() -> host.current() instanceof BleScanActivity && host.find("scan_info") != null, Duration.ofSeconds(8));
        // the scan's count kept the space before it, and counts down a second a second
        String scanned = ((android.widget.TextView) host.find("scan_info")).getText().toString();
        assertTrue(scanned, scanned.startsWith("Searching for power stations nearby ("));
        // Three seconds apart, the count should have fallen by about three. The check allows two
        // to four, to absorb where the ticks fall.
        host.waitFor(Duration.ofSeconds(3));
        String later = ((android.widget.TextView) host.find("scan_info")).getText().toString();
        int fell = secondsIn(scanned) - secondsIn(later);
        assertTrue(scanned + " -> " + later, fell >= 2 && fell <= 4);

        // the round ends with none found; the unit switched on meanwhile is found by the next one
        host.waitUntil(() -> host.find("refresh") != null && host.find("refresh").isShown(), Duration.ofSeconds(35));
        assertTrue("Scan again is a button", host.find("refresh").getHeight() >= 48 * dp);
        // The unit object was built but never powered on, so the first round found nothing.
        // Switching it on only now means only the rescan can list it.
        unit.powerOn();
        host.tap("refresh");
        host.waitUntil(() -> host.texts().contains("PS-9A10"), Duration.ofSeconds(8));
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("PS-9A10", "Add Power station")));

        // the listed unit binds: its challenge goes through the cloud and back
        View row = host.find("PS-9A10");
        // The name is a text inside the row. The loop climbs parent views until it reaches the
        // clickable one, which is what a touch has to hit.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        host.touch(row);
        host.waitUntil(() -> host.current() instanceof BindActivity && host.find("enter").getVisibility() == View.VISIBLE,
                Duration.ofSeconds(10));
        // By the time enter shows, the unit object records that the authentication went through.
        assertTrue(unit.isAuthenticated());
        host.tap("enter");
        host.waitUntil(() -> host.current() instanceof PowerStationMainActivity, Duration.ofSeconds(5));
        // The control page is drawn by Compose, so its texts come from composeTexts rather than
        // the view tree; 76 is the battery level the unit reports.
        host.waitUntil(() -> AppHost.composeTexts(host.current().getWindow().getDecorView()).contains("76"), Duration.ofSeconds(8));
        assertTrue(AppHost.composeTexts(host.current().getWindow().getDecorView()).toString(),
                AppHost.composeTexts(host.current().getWindow().getDecorView()).contains("76"));

        // back on the Devices tab, the list holds the unit under its new name
        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        // A further second lets the Devices list reload before its texts are read.
        host.waitFor(Duration.ofSeconds(1));
        assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.endsWith("-9A10")));
    }

    /**
     * Pulls the whole seconds out of the bracketed count. For a text ending "(30s)", the slice
     * from just after '(' up to "s)" is "30". It throws if either marker is missing or the slice
     * is not a number.
     */
    private static int secondsIn(String scanInfo) {
        return Integer.parseInt(scanInfo.substring(scanInfo.indexOf('(') + 1, scanInfo.indexOf("s)")));
    }
}
