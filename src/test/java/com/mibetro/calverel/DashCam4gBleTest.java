/*
 * Robolectric tests of the 4G camera's plug-in features, where the app talks to the camera over
 * Bluetooth. Class setup starts StandIns and registers one account for each test. Each test seeds
 * its own camera address with DashCamSteps.seed4gBleCamera, which returns a DashCamBleStandIn. The
 * test sets that object's public fields before acting and reads them afterwards to see what the
 * app wrote. The cloud's dashCam4g store holds the SIM plug-in, position, overdue and APN state
 * that the app reads or changes. AppHost is reset after each test.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import com.mibetro.calverel.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ble.DashCamBleStandIn;
import standin.cloud.CloudStandIn;

/** The 4G camera's plug-in features that talk to the camera over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DashCam4gBleTest {
    private static final String PASSWORD = "secret123";
    /**
     * Each test has its own address and account, so records left in the cloud by one test don't
     * reach another.
     */
    private static final String DIAGNOSIS_CAM = "0c:11:22:33:4f:21";
    private static final String ACTIVATE_CAM = "0c:11:22:33:4f:22";
    private static final String APN_CAM = "0c:11:22:33:4f:23";

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("dc-diagnosis@example.com", PASSWORD);
        cloud.addAccount("dc-activate@example.com", PASSWORD);
        cloud.addAccount("dc-apn@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aPlugInWithoutSimIsRefusedThenActivatedAndItsSimShownForRealNameCheck() throws Exception {
        DashCamBleStandIn ble = DashCamSteps.seed4gBleCamera("dc-activate@example.com", ACTIVATE_CAM, "Activate cam", false);
        // Keeps the camera's SIM numbers and blanks them, so the camera first reports no SIM. They
        // are put back before the retry.
        String iccid = ble.iccid;
        String imsi = ble.imsi;
        ble.iccid = "";
        ble.imsi = "";
        AppHost host = DashCamSteps.open4gCard("dc-activate@example.com", PASSWORD, R.string.dc_4g_card_add_4g);
        DashCamSteps.grantBluetooth(host);
        String manager = host.application().getString(R.string.dc_4g_manager);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_add_4g);
        host.waitUntil(() -> host.current() instanceof ActivePluginActivity, Duration.ofSeconds(5));
        // Four taps of next go through the activation guide's pages up to the SIM check.
        for (int step = 0; step < 4; step++) {
            host.tap("next");
        }

        String noSim = host.application().getString(R.string.dc_4g_active_check_sim_error);
        host.waitUntil(() -> DashCamSteps.dialogShows(noSim), Duration.ofSeconds(10));
        assertTrue(host.texts().toString(), DashCamSteps.dialogShows(noSim));
        // The refusal leaves the cloud without a SIM plug-in for this camera.
        assertFalse(StandIns.cloud().dashCam4g.hasSimPlugin(ACTIVATE_CAM));

        ble.iccid = iccid;
        ble.imsi = imsi;
        host.tapInDialog(host.application().getString(R.string.retry));
        // find can return null before the view exists, so it is null-checked before isShown.
        host.waitUntil(() -> host.find("enter") != null && host.find("enter").isShown(), Duration.ofSeconds(10));
        assertTrue(StandIns.cloud().dashCam4g.hasSimPlugin(ACTIVATE_CAM));
        host.tap("enter");
        // The expected text is the SIM number in the grouped form the page shows it.
        host.waitUntil(() -> host.texts().contains("898 6000 0000 0000 0000"), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains("898 6000 0000 0000 0000"));

        host.back();
        host.waitUntil(() -> !(host.current() instanceof ActivePluginActivity), Duration.ofSeconds(5));
        host.touch(host.find("ivDeviceDetails"));
        // The manager label, read earlier, shows up on the detail screen. It is then expected to
        // read as bound.
        host.waitUntil(() -> host.find(manager) != null, Duration.ofSeconds(5));
        String bound = host.application().getString(R.string.dc_device_detail_4g_binded);
        host.waitUntil(() -> host.texts().contains(bound), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(bound));
    }

    @Test
    public void aHandSetApnIsSentToTheCameraAndTheAutoSyncGivesItTheCarriersApns() throws Exception {
        DashCamBleStandIn ble = DashCamSteps.seed4gBleCamera("dc-apn@example.com", APN_CAM, "Apn cam", true);
        ble.carrier = "Telekom.de";
        ble.mcc = "262";
        ble.mnc = "01";
        // The camera's current user APN: only its apn value changes in the manual step, and its
        // protocol stays IPv4.
        ble.userApn = "{\"carrier\":\"Telekom.de\",\"apn\":\"internet.telekom\",\"mcc\":\"262\",\"mnc\":\"01\",\"authtype\":\"0\",\"protocol\":\"IPv4\"}";
        // The cloud holds one APN for the same mcc and mnc. It differs in apn and protocol, so the
        // value the auto sync writes can be told apart from the hand-set one.
        JSONObject carrierApn = JSONObject.parseObject("{\"carrier\":\"Telekom.de\",\"apn\":\"internet.v6.telekom\",\"mcc\":\"262\",\"mnc\":\"01\",\"authtype\":\"0\",\"protocol\":\"IPv4v6\"}");
        StandIns.cloud().dashCam4g.addApn("262", "01", carrierApn);
        AppHost host = DashCamSteps.open4gCard("dc-apn@example.com", PASSWORD, R.string.dc_4g_card_fence);
        DashCamSteps.grantBluetooth(host);
        // APN settings are offered by the international build.
        PackageManager pm = host.application().getPackageManager();
        // Changes the meta-data on the package info Robolectric's package manager keeps. This is
        // done before the details are opened.
        shadowOf(pm).getInternalMutablePackageInfo(host.application().getPackageName()).applicationInfo.metaData.putString("MIDRIVE_CHANNEL", "C4001002");
        host.touch(host.find("ivDeviceDetails"));
        String manager = host.application().getString(R.string.dc_4g_manager);
        host.waitUntil(() -> host.find(manager) != null, Duration.ofSeconds(5));
        host.tap(manager);
        host.waitUntil(() -> host.current() instanceof DeactivePluginActivity, Duration.ofSeconds(5));

        host.tap(host.application().getString(R.string.dc_apn_manual));
        host.tap("start");
        String apnLabel = host.application().getString(R.string.dc_apn_field_apn);
        // Waits until the camera's current APN value is shown, which means the camera's settings
        // have been read.
        host.waitUntil(() -> host.find("internet.telekom") != null, Duration.ofSeconds(8));
        // Tapping the field label opens an input dialog. Its edit box takes the new value and the
        // right-hand button accepts it.
        host.tap(apnLabel);
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.mibetro.midrive.app.R.id.edit)).setText("web.telekom");
        input.findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        // The title bar's more button saves, and the dialog confirms the save.
        host.tap("title_bar_more");
        host.tapInDialog(host.application().getString(R.string.dc_dialog_confirm));
        host.waitUntil(() -> ble.userApn.contains("web.telekom"), Duration.ofSeconds(8));
        JSONObject userApn = JSONObject.parseObject(ble.userApn);
        assertEquals("web.telekom", userApn.getString("apn"));
        // Protocol stays IPv4, so only the edited field was changed on the camera.
        assertEquals("IPv4", userApn.getString("protocol"));
        host.waitUntil(() -> host.current() instanceof DeactivePluginActivity, Duration.ofSeconds(5));

        host.tap(host.application().getString(R.string.dc_apn_auto_sync));
        host.tap("start");
        host.waitUntil(() -> !ble.apns.isEmpty(), Duration.ofSeconds(10));
        // Auto sync must write exactly one APN. The fastjson objects are compared by content, so
        // key order doesn't matter.
        assertEquals(1, ble.apns.size());
        assertEquals(carrierApn, JSONObject.parseObject(ble.apns.get(0)));
    }

    @Test
    public void theTrafficCheckFindsTheSimPlanOverdue() throws Exception {
        DashCamBleStandIn ble = DashCamSteps.seed4gBleCamera("dc-diagnosis@example.com", DIAGNOSIS_CAM, "Diagnosis cam", true);
        StandIns.cloud().dashCam4g.setPosition(DIAGNOSIS_CAM, 1, 31.23, 121.47, System.currentTimeMillis());
        // The cloud reports the SIM plan overdue and the camera reports no network. Together they
        // should lead the check to the overdue result.
        StandIns.cloud().dashCam4g.setSimOverdue(DIAGNOSIS_CAM, true);
        ble.networkAvailable = false;
        AppHost host = DashCamSteps.open4gCard("dc-diagnosis@example.com", PASSWORD, R.string.dc_4g_card_loc);
        DashCamSteps.grantBluetooth(host);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_loc);
        host.waitUntil(() -> host.current() instanceof LocationTrackActivity, Duration.ofSeconds(8));
        host.tap("title_bar_more");
        host.waitUntil(() -> host.current() instanceof DiagnosisActivity, Duration.ofSeconds(5));
        // Ticks the box and starts the check. The overdue text is expected within 10 s.
        host.tap("checkbox_container");
        host.tap("next");
        String overdue = host.application().getString(R.string.dc_diagnosis_result_sim_overdue_info_1);
        host.waitUntil(() -> host.texts().contains(overdue), Duration.ofSeconds(10));
        assertTrue(host.texts().toString(), host.texts().contains(overdue));
    }
}
