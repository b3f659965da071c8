package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.mibetro.calverel.ui.activity.cellularnet.OutPowerCheckActivity;
import com.mibetro.calverel.ui.activity.cellularnet.P2PMonitorActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import standin.cloud.CloudStandIn;
import standin.dashcam.DashCamState;

/** The 4G camera's remote features from its card grid: the external-power chart and the live view over P2P. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DashCam4gRemoteTest {
    private static final String PASSWORD = "secret123";
    /**
     * Each device id belongs to one test's account, so readings, alarms, plug-in version and
     * online state seeded for one camera stay out of every other test.
     */
    private static final String POWER_CAM = "0c:11:22:33:4f:11";
    private static final String OLD_PLUGIN_CAM = "0c:11:22:33:4f:12";
    private static final String UNLICENSED_CAM = "0c:11:22:33:4f:13";
    private static final String LIVE_CAM = "0c:11:22:33:4f:14";
    private static final String SETTINGS_CAM = "0c:11:22:33:4f:15";
    private static final String WIRED_CAM = "0c:11:22:33:4f:16";
    private static final String OFFLINE_CAM = "0c:11:22:33:4f:17";
    private static final String NO_TIME_CAM = "0c:11:22:33:4f:18";
    private static final String GAP_CAM = "0c:11:22:33:4f:19";

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        // Start of today in the system zone, in epoch milliseconds; readings and alarms are placed
        // as minute offsets from it, so the chart's x values are predictable whatever day the
        // tests run.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        cloud.addAccount("dc-power@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-power@example.com", POWER_CAM, "Power cam", 69, 69001);
        // Sixty minutes past midnight; the power test expects the first entry of the first data
        // set at x = 60.
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_500, midnight + 60 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_600, midnight + 65 * 60_000L);
        // Negative readings feed a second data set: the test expects 2 data sets and reads the
        // first of these as 12.3, from the -12_300 here.
        cloud.dashCam4g.addPowerReading(POWER_CAM, -12_300, midnight + 120 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, -12_200, midnight + 125 * 60_000L);
        // One minute before midnight falls on the previous day; because the chart's first entry is
        // still at x = 60, this reading is left off today's chart.
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_400, midnight - 60_000L);
        // The only alarm, at 121 minutes, between the negative readings; the test expects exactly
        // one limit line on the x axis for it.
        cloud.dashCam4g.addAlarm(POWER_CAM, 105, 0, midnight + 121 * 60_000L, 31.23, 121.47);
        cloud.addAccount("dc-power-gap@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-power-gap@example.com", GAP_CAM, "Gap cam", 69, 69001);
        // A reading with no value, earlier than all others; the gap test checks that the chart
        // still starts at x = 60 with 12.6 as its second value.
        cloud.dashCam4g.addPowerReading(GAP_CAM, null, midnight + 30 * 60_000L);
        cloud.dashCam4g.addPowerReading(GAP_CAM, 12_500, midnight + 60 * 60_000L);
        cloud.dashCam4g.addPowerReading(GAP_CAM, 12_600, midnight + 65 * 60_000L);
        cloud.addAccount("dc-oldplug@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-oldplug@example.com", OLD_PLUGIN_CAM, "Old plug-in cam", 69, 69001);
        // A plug-in version the app treats as too old for the power monitor: the test expects the
        // upgrade dialog and no chart screen.
        cloud.dashCam4g.setPluginVersion(OLD_PLUGIN_CAM, "0.9.2");
        cloud.addAccount("dc-unlicensed@example.com", PASSWORD);
        seedLiveCamera("dc-unlicensed@example.com", UNLICENSED_CAM);
        cloud.addAccount("dc-4g-live@example.com", PASSWORD);
        seedLiveCamera("dc-4g-live@example.com", LIVE_CAM);
        cloud.addAccount("dc-settings@example.com", PASSWORD);
        seedLiveCamera("dc-settings@example.com", SETTINGS_CAM);
        cloud.addAccount("dc-wired@example.com", PASSWORD);
        seedLiveCamera("dc-wired@example.com", WIRED_CAM);
        cloud.addAccount("dc-offline@example.com", PASSWORD);
        seedLiveCamera("dc-offline@example.com", OFFLINE_CAM);
        // This camera is registered like the live ones but reported offline by the cloud, which
        // leads to the connection-failure dialog.
        cloud.dashCam.setOnline(OFFLINE_CAM, false);
        // A model that counts the remote live time (type 87, module 87002), with 5 s of it left.
        cloud.addAccount("dc-notime@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-notime@example.com", NO_TIME_CAM, "No time cam", 87, 87002);
        StandIns.cloud().dashCam.setOnline(NO_TIME_CAM, true);
        cloud.dashCam4g.setLiveRemaining(NO_TIME_CAM, 5_000);
    }

    /** A 4G camera the stand-in dash cam answers for over the P2P tunnel, online in the cloud. */
    private static void seedLiveCamera(String account, String deviceId) throws Exception {
        // Every live camera but the timed one uses module 69001 under type 69.
        seedLiveCamera(account, deviceId, 69001);
    }

    /** The same, of the model with this module number. */
    private static void seedLiveCamera(String account, String deviceId, int module) throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        DashCamSteps.seed4gCamera(account, deviceId, "Live cam", 69, module);
        StandIns.cloud().getOfflineDevices(account).get(deviceId).put("wifiPublicKey", cam.publicKeyBase64());
        StandIns.cloud().dashCam.setOnline(deviceId, true);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theExternalPowerChartDrawsTheDaysReadingsAndAlarms() {
        AppHost host = DashCamSteps.open4gCard("dc-power@example.com", PASSWORD, R.string.dc_out_power_monitor);
        DashCamSteps.tapCard(host, R.string.dc_out_power_monitor);
        // Two data sets are built, one from the positive readings and one from the negative;
        // polling goes on until both exist or 8 s pass.
        host.waitUntil(() -> chartData(host) != null && chartData(host).getDataSetCount() == 2, Duration.ofSeconds(8));
        assertTrue(host.current() instanceof OutPowerCheckActivity);
        LineData data = chartData(host);
        assertEquals(2, data.getDataSetCount());
        // x is in minutes from midnight: the reading at midnight + 60 min lands at 60, the one
        // before midnight is not first.
        assertEquals(60f, data.getDataSetByIndex(0).getEntryForIndex(0).getX(), 0.01f);
        // The 12_600 reading five minutes later is drawn as 12.6.
        assertEquals(12.6f, data.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01f);
        assertEquals(12.3f, data.getDataSetByIndex(1).getEntryForIndex(0).getY(), 0.01f);
        // One limit line, from the single alarm at 121 minutes.
        assertEquals(1, chart(host).getXAxis().getLimitLines().size());
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_out_power_stop_des)));
        // The chart's data comes from this cloud path.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/calverelApi/getSumCountGroupByCreateTime"));
    }

    @Test
    public void aDaysFirstReadingWithoutItsValueLeavesTheOthersOnTheChart() {
        AppHost host = DashCamSteps.open4gCard("dc-power-gap@example.com", PASSWORD, R.string.dc_out_power_monitor);
        DashCamSteps.tapCard(host, R.string.dc_out_power_monitor);
        host.waitUntil(() -> chartData(host) != null && chartData(host).getDataSetCount() > 0, Duration.ofSeconds(8));
        assertEquals(60f, chartData(host).getDataSetByIndex(0).getEntryForIndex(0).getX(), 0.01f);
        assertEquals(12.6f, chartData(host).getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01f);
    }

    @Test
    public void aPlugInTooOldForTheExternalPowerAsksForAnUpgrade() {
        AppHost host = DashCamSteps.open4gCard("dc-oldplug@example.com", PASSWORD, R.string.dc_out_power_monitor);
        DashCamSteps.tapCard(host, R.string.dc_out_power_monitor);
        // The refusal is a dialog on the device page, so the wait watches Robolectric's latest
        // dialog rather than the current screen.
        host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(5));
        assertTrue(DashCamSteps.dialogShows(host.application().getString(R.string.dc_4g_plugin_need_upgrade)));
        // The power screen never opens on an old plug-in.
        assertFalse(host.current() instanceof OutPowerCheckActivity);
    }

    @Test
    public void aCameraWithoutAStreamLicenceRefusesTheRemoteLiveView() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        // Turns the stream licence off on the shared camera state; the licensed tests turn it back
        // on.
        cam.streamLicensed = false;
        // Commands already recorded by earlier tests are skipped by sentSince from this count.
        int sent = StandIns.dashCam().requestedCommands().size();
        // Without it the shadow player cannot prepare the tunnel's stream.
        decodeTunnelStream();
        AppHost host = DashCamSteps.open4gCard("dc-unlicensed@example.com", PASSWORD, R.string.dc_4g_p2p);
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        String refusal = host.application().getString(R.string.dc_4g_p2p_no_licensed);
        host.waitUntil(() -> DashCamSteps.dialogShows(refusal), Duration.ofSeconds(15));
        assertTrue(host.current() instanceof P2PMonitorActivity);
        assertTrue(DashCamSteps.dialogShows(refusal));
        // The refusal follows a licence query sent over the tunnel, not a cloud answer.
        assertTrue(sentSince(sent).contains("getstreamlicense"));
        host.tapInDialog(host.application().getString(R.string.know));
        // Dismissing the refusal with the "know" button also closes the live view.
        host.waitUntil(() -> !(host.current() instanceof P2PMonitorActivity), Duration.ofSeconds(3));
        assertFalse(host.current() instanceof P2PMonitorActivity);
    }

    @Test
    public void aLicensedCameraPlaysItsLiveViewThroughTheP2PTunnel() throws Exception {
        // Set here, since an earlier test in the class may have left the shared camera unlicensed.
        StandIns.dashCam().select("Mai2510HisiDashCam").streamLicensed = true;
        int sent = StandIns.dashCam().requestedCommands().size();
        decodeTunnelStream();
        AppHost host = DashCamSteps.open4gCard("dc-4g-live@example.com", PASSWORD, R.string.dc_4g_p2p);
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        host.waitUntil(() -> host.current() instanceof P2PMonitorActivity && DashCamSteps.playing(host.current()), Duration.ofSeconds(15));
        assertTrue(host.texts().toString(), DashCamSteps.playing(host.current()));
        // The menu is asked for after playback has started, so it is waited for on its own.
        host.waitUntil(() -> sentSince(sent).contains("getmenu"), Duration.ofSeconds(5));
        assertTrue(sentSince(sent).toString(), sentSince(sent).containsAll(java.util.Arrays.asList("getstreamlicense", "getmenu")));
    }

    @Test
    public void aRemoteSettingChangesOnTheCameraAndReadsBackOnReopening() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        cam.streamLicensed = true;
        // Not wired for parking, so the app may change the parking setting; the wired test covers
        // the opposite case.
        cam.parkingWired = false;
        // Event detection starts off on the camera, giving one sensitivity row in the settings
        // list.
        cam.setMenuValue("parking_activity_enable", "0");
        decodeTunnelStream();
        AppHost host = DashCamSteps.open4gCard("dc-settings@example.com", PASSWORD, R.string.dc_4g_p2p);
        String event = host.application().getString(R.string.dc_event_detection);
        String sensitivity = host.application().getString(R.string.dc_sensitivity);
        openRemoteSettings(host, event);
        // Collision detection is on with its sensitivity below it; event detection is off.
        assertEquals(1, rows(host, sensitivity));

        DashCamSteps.tapRow(host, event);
        host.waitUntil(() -> "1".equals(cam.menuValue("parking_activity_enable")), Duration.ofSeconds(5));
        assertEquals("1", cam.menuValue("parking_activity_enable"));
        // With both detections on, a second sensitivity row appears under event detection: 1
        // becomes 2.
        host.waitUntil(() -> rows(host, sensitivity) == 2, Duration.ofSeconds(3));
        assertEquals(2, rows(host, sensitivity));
        // Confirm while the camera records: it asks to try again later.
        DashCamSteps.tapShown(host, "tvEffective");
        String recording = host.application().getString(R.string.dc_recording_try_again_later);
        // The toast is read from the host's last toast, polled because the camera answers
        // asynchronously.
        host.waitUntil(() -> recording.equals(AppHost.lastToast()), Duration.ofSeconds(5));
        assertEquals(recording, AppHost.lastToast());

        // Leave the live view and open it again: the page shows what the camera now reports.
        host.back();
        // The first back leaves the settings page; this second one asks whether to leave the live
        // view, which the confirm tap accepts.
        host.back();
        host.tapInDialog(host.application().getString(R.string.confirm));
        host.waitUntil(() -> !(host.current() instanceof P2PMonitorActivity), Duration.ofSeconds(5));
        openRemoteSettings(host, event);
        // On reopening the page reads the camera's menu again, which still says event detection is
        // on, so two sensitivity rows show.
        assertEquals(2, rows(host, sensitivity));
    }

    @Test
    public void aCameraOnTheParkingWireKeepsItsParkingSettings() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        cam.streamLicensed = true;
        // Wired for parking: the app must keep the camera's parking settings and only explain why.
        cam.parkingWired = true;
        cam.setMenuValue("parking_activity_enable", "0");
        decodeTunnelStream();
        AppHost host = DashCamSteps.open4gCard("dc-wired@example.com", PASSWORD, R.string.dc_4g_p2p);
        String event = host.application().getString(R.string.dc_event_detection);
        openRemoteSettings(host, event);
        // Counted after the settings page is open, so only commands caused by the row tap are
        // checked.
        int sent = StandIns.dashCam().requestedCommands().size();
        DashCamSteps.tapRow(host, event);
        String tip = host.application().getString(R.string.dc_p2p_setting_tips, event);
        host.waitUntil(() -> tip.equals(AppHost.lastToast()), Duration.ofSeconds(6));
        assertEquals(tip, AppHost.lastToast());
        // The app asks the camera whether it is on the parking wire before any change.
        assertTrue(sentSince(sent).contains("getparkingwire"));
        // Being wired, no set command follows; the menu value stays "0" and only one sensitivity
        // row shows.
        assertFalse(sentSince(sent).toString(), sentSince(sent).contains("setparkingactivityenable"));
        assertEquals("0", cam.menuValue("parking_activity_enable"));
        assertEquals(1, rows(host, host.application().getString(R.string.dc_sensitivity)));
    }

    @Test
    public void anOfflineCameraFailsToConnectAndTheViewCloses() throws Exception {
        // Cloud paths asked before this test are skipped below.
        int asked = StandIns.cloud().getRequestedPaths().size();
        AppHost host = DashCamSteps.open4gCard("dc-offline@example.com", PASSWORD, R.string.dc_4g_p2p);
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        String fail = host.application().getString(R.string.dc_4g_p2p_get_fail_des);
        host.waitUntil(() -> DashCamSteps.dialogShows(fail), Duration.ofSeconds(10));
        assertTrue(DashCamSteps.dialogShows(fail));
        java.util.List<String> paths = StandIns.cloud().getRequestedPaths();
        // The offline state comes from the cloud status query.
        assertTrue(paths.subList(asked, paths.size()).contains("/calverelApi/getCalverelStatus"));
        assertTrue(host.current() instanceof P2PMonitorActivity);
        // No P2P client is created for an offline camera.
        assertEquals(null, ((P2PMonitorActivity) host.current()).getP2pClient());
        // Cancelling the failure dialog closes the live view.
        host.tapInDialog(host.application().getString(R.string.cancel));
        host.waitUntil(() -> !(host.current() instanceof P2PMonitorActivity), Duration.ofSeconds(3));
        assertFalse(host.current() instanceof P2PMonitorActivity);
    }

    @Test
    public void aSimPlanWithoutLiveTimeLeftRefusesTheRemoteLiveView() throws Exception {
        int sent = StandIns.dashCam().requestedCommands().size();
        int asked = StandIns.cloud().getRequestedPaths().size();
        AppHost host = DashCamSteps.open4gCard("dc-notime@example.com", PASSWORD, R.string.dc_4g_p2p);
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        String noTime = host.application().getString(R.string.dc_4g_p2p_no_time);
        // The refusal is waited for as a dialog, since the time check answers asynchronously.
        host.waitUntil(() -> DashCamSteps.dialogShows(noTime), Duration.ofSeconds(15));
        assertTrue(DashCamSteps.dialogShows(noTime));
        java.util.List<String> paths = StandIns.cloud().getRequestedPaths();
        // The remaining live time comes with the token request to the cloud.
        assertTrue(paths.subList(asked, paths.size()).contains("/calverelApi/getTutkToken"));
        assertEquals(null, ((P2PMonitorActivity) host.current()).getP2pClient());
        // The refusal comes before the tunnel opens: no P2P client and no licence query reach the
        // camera.
        assertFalse(sentSince(sent).contains("getstreamlicense"));
        // Dismissing the refusal closes the live view.
        host.tapInDialog(host.application().getString(R.string.know));
        host.waitUntil(() -> !(host.current() instanceof P2PMonitorActivity), Duration.ofSeconds(3));
        assertFalse(host.current() instanceof P2PMonitorActivity);
    }

    /** From the device tab: the camera's live view over P2P, then its settings page, up to this row. */
    private static void openRemoteSettings(AppHost host, String row) {
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        // The settings button is enabled only once the camera's menu has arrived, so tapping
        // earlier would do nothing.
        host.waitUntil(() -> host.current() instanceof P2PMonitorActivity && settingsEnabled(host), Duration.ofSeconds(15));
        assertTrue(host.texts().toString(), settingsEnabled(host));
        DashCamSteps.tapShown(host, "setting");
        // The settings list fills asynchronously; waiting for the row keeps later row counts from
        // reading an empty list.
        host.waitUntil(() -> host.find(row) != null, Duration.ofSeconds(5));
        assertNotNull(host.texts().toString(), host.find(row));
    }

    /** Rows of the settings list with this title. */
    private static int rows(AppHost host, String title) {
        // Null when no list is shown; the loop's null check then returns 0.
        android.view.ViewGroup list = (android.view.ViewGroup) DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.recycleView);
        int n = 0;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // A row counts when its name view holds the title; only the list's present child views
            // are looked at.
            n += DashCamSteps.findText(list.getChildAt(i), title, R.id.name) != null ? 1 : 0;
        }
        return n;
    }

    /** The live view's settings button is offered (the camera's menu has arrived over the tunnel). */
    private static boolean settingsEnabled(AppHost host) {
        android.view.View button = DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.setting);
        return button != null && button.isEnabled();
    }

    /** Commands the dash cam received after the first count. */
    private static java.util.List<String> sentSince(int count) {
        try {
            java.util.List<String> all = StandIns.dashCam().requestedCommands();
            // The count taken before an action splits off the commands sent since; any failure,
            // including a count larger than the list, is rethrown unchecked so lambdas can call
            // this.
            return all.subList(count, all.size());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's decoder plays what the P2P stream writes into the player's pipe. */
    private static void decodeTunnelStream() {
        // Every data source is reported as one hour long and prepared without delay, so the shadow
        // player can start the tunnel's stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    private static LineChart chart(AppHost host) {
        // Null unless the power screen is current, so waits keep polling while another screen is
        // up.
        return host.current() instanceof OutPowerCheckActivity
                ? DashCamSteps.find(host.current().getWindow().getDecorView(), LineChart.class) : null;
    }

    private static LineData chartData(AppHost host) {
        LineChart chart = chart(host);
        // Null until the chart has both a chart view and data, which the waits rely on.
        return chart == null ? null : chart.getData();
    }
}
