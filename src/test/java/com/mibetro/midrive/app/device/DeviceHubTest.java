/*
 * Tests the device tab with two accounts seeded once per class: one owns an offline tyre-pressure
 * device on the cloud, the other none. logInAndOpenDevices walks through the splash and the login
 * form by hand, then opens the device tab by its resource label; each test signs in with its own
 * account. The first test checks the listed device and that its details page opens. The second
 * checks the header icons' margin and the product grid reached from the add button. It then checks
 * that the tyre product's guide and, through the full list, the Mai4800 Bluetooth guide and scan
 * page open.
 */
package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.ui.activity.bind.BleStepOneActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {
    private static final String PASSWORD = "secret123";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("hub-list@example.com", PASSWORD);
        cloud.addAccount("hub-add@example.com", PASSWORD);
        // The fastjson constructor flag true keeps the keys in the order they are put.
        JSONObject tyres = new JSONObject(true);
        tyres.put("deviceId", "TP0012345678");
        tyres.put("type", 12);
        tyres.put("module", 12001);
        tyres.put("nickName", "Family car tyres");
        tyres.put("bindTime", 1700000000000L);
        // Registered as offline for the list account only; its nickName is the text the first test
        // looks for.
        cloud.addOfflineDevice("hub-list@example.com", tyres);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private void logInAndOpenDevices(String account) {
        host.launch();
        // leaveSplash returns the activity shown after the splash, which must be the login page.
        assertTrue(host.leaveSplash() instanceof LoginActivity);
        host.type("account", account);
        host.type("password", PASSWORD);
        // The agreement box is ticked before login_button is tapped, the order a user would
        // follow.
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        // The activity returned by waitUntil is checked, so the assertion fails if MainActivity
        // has not appeared within six seconds.
        assertTrue(host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6)) instanceof MainActivity);
        // The tab is tapped by its label from the app's resources, so the test follows whatever
        // text the tab shows.
        host.tap(host.application().getString(R.string.main_tab_device_name));
        // A fixed two-second pause lets the tab load before either test looks at it.
        host.waitFor(Duration.ofSeconds(2));
    }

    @Test
    public void theDeviceTabListsTheCloudsDevicesAndOpensTheirDetails() {
        logInAndOpenDevices("hub-list@example.com");
        host.waitUntil(() -> host.texts().contains("Family car tyres"), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains("Family car tyres"));
        // Confirms the device list came from the cloud's device request rather than a local store.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/accountApi/V2/getAllDeviceForUser"));

        host.touch(host.find("ivDeviceDetails"));
        Activity details = host.waitUntil(() -> host.current() instanceof DeviceDetailActivity, Duration.ofSeconds(3));
        assertTrue("expected the device details, got " + details, details instanceof DeviceDetailActivity);
    }

    @Test
    public void addingADeviceOffersTheRegisteredProductsAndStartsTheChosenOnesFlow() {
        logInAndOpenDevices("hub-add@example.com");
        // the header's icons keep off the screen's edge
        View scan = host.find("iv_nav_scan_qrcode");
        // The scan icon's right edge must sit at least 16dp inside its parent. For example, at
        // density 2 in a 720 px wide parent, that edge may be at most 688 px.
        assertTrue(scan.getRight() <= ((View) scan.getParent()).getWidth() - 16 * scan.getResources().getDisplayMetrics().density);
        host.tap("iv_nav_add_device");
        Activity selecter = host.waitUntil(() -> host.current() instanceof PluginSelecterActivity, Duration.ofSeconds(3));
        assertTrue("expected the product grid, got " + selecter, selecter instanceof PluginSelecterActivity);
        // Bluetooth and location allowed: the app's tip naming the permission goes with the request.
        host.answerPermissions(true);
        host.waitFor(Duration.ofSeconds(1));
        // After the permissions are answered, no extra window may remain on top of the grid.
        assertTrue(host.windowsOnTop().toString(), host.windowsOnTop().isEmpty());
        // The product name is read from the tyre-pressure module's own resources, so it matches
        // what the grid shows.
        String tyres = host.application().getString(com.mibetro.tirepressure.R.string.tp_mai_catagory_name);
        assertTrue(host.texts().toString(), host.find(tyres) != null);

        host.tap(tyres);
        Activity flow = host.waitUntil(() -> host.current() instanceof StepOneActivity, Duration.ofSeconds(3));
        assertTrue("expected the tyre sensor guide, got " + flow, flow instanceof StepOneActivity);

        // Back on the grid, its list of every product: the Mai4800 row opens its Bluetooth guide.
        host.back();
        host.waitUntil(() -> host.current() instanceof PluginSelecterActivity, Duration.ofSeconds(3));
        host.tap("title_bar_more");
        // The row is found by the name the Mai4800 plugin itself reports.
        host.tap(Mai4800HisiCalveRel.getInstance(host.application()).getPluginName());
        Activity guide = host.waitUntil(() -> host.current() instanceof BleStepOneActivity, Duration.ofSeconds(3));
        assertTrue("expected the Mai4800's guide, got " + guide, guide instanceof BleStepOneActivity);
        // The guide shows its words, not only Next.
        String hint = host.application().getString(com.mibetro.calverel.R.string.dc_ble_step_one_info_2);
        // isShown also requires every ancestor to be visible, so the hint must really be on
        // screen, not only in the view tree.
        assertTrue(host.texts().toString(), host.find(hint) != null && host.find(hint).isShown());
        // Its Next opens the scan page (an endless animation) and the steps go on.
        host.tap("Next");
        Activity scanning = host.waitUntil(() -> host.current() instanceof BleScanActivity, Duration.ofSeconds(3));
        assertTrue("expected the Bluetooth scan, got " + scanning, scanning instanceof BleScanActivity);
    }
}
