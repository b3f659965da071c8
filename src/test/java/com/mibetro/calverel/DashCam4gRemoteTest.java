package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    private static final String POWER_CAM = "0c:11:22:33:4f:11";
    private static final String OLD_PLUGIN_CAM = "0c:11:22:33:4f:12";
    private static final String UNLICENSED_CAM = "0c:11:22:33:4f:13";

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        cloud.addAccount("dc-power@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-power@example.com", POWER_CAM, "Power cam", 69, 69001);
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_500, midnight + 60 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_600, midnight + 65 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, -12_300, midnight + 120 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, -12_200, midnight + 125 * 60_000L);
        cloud.dashCam4g.addPowerReading(POWER_CAM, 12_400, midnight - 60_000L);
        cloud.dashCam4g.addAlarm(POWER_CAM, 105, 0, midnight + 121 * 60_000L, 31.23, 121.47);
        cloud.addAccount("dc-oldplug@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-oldplug@example.com", OLD_PLUGIN_CAM, "Old plug-in cam", 69, 69001);
        cloud.dashCam4g.setPluginVersion(OLD_PLUGIN_CAM, "0.9.2");
        cloud.addAccount("dc-unlicensed@example.com", PASSWORD);
        seedLiveCamera("dc-unlicensed@example.com", UNLICENSED_CAM);
    }

    /** A 4G camera the stand-in dash cam answers for over the P2P tunnel, online in the cloud. */
    private static void seedLiveCamera(String account, String deviceId) throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        DashCamSteps.seed4gCamera(account, deviceId, "Live cam", 69, 69001);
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
        host.waitUntil(() -> chartData(host) != null && chartData(host).getDataSetCount() == 2, Duration.ofSeconds(8));
        assertTrue(host.current() instanceof OutPowerCheckActivity);
        LineData data = chartData(host);
        assertEquals(2, data.getDataSetCount());
        assertEquals(60f, data.getDataSetByIndex(0).getEntryForIndex(0).getX(), 0.01f);
        assertEquals(12.6f, data.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01f);
        assertEquals(12.3f, data.getDataSetByIndex(1).getEntryForIndex(0).getY(), 0.01f);
        assertEquals(1, chart(host).getXAxis().getLimitLines().size());
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_out_power_stop_des)));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/calverelApi/getSumCountGroupByCreateTime"));
    }

    @Test
    public void aPlugInTooOldForTheExternalPowerAsksForAnUpgrade() {
        AppHost host = DashCamSteps.open4gCard("dc-oldplug@example.com", PASSWORD, R.string.dc_out_power_monitor);
        DashCamSteps.tapCard(host, R.string.dc_out_power_monitor);
        host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(5));
        assertTrue(DashCamSteps.dialogShows(host.application().getString(R.string.dc_4g_plugin_need_upgrade)));
        assertFalse(host.current() instanceof OutPowerCheckActivity);
    }

    @Test
    public void aCameraWithoutAStreamLicenceRefusesTheRemoteLiveView() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        cam.streamLicensed = false;
        int sent = StandIns.dashCam().requestedCommands().size();
        decodeTunnelStream();
        AppHost host = DashCamSteps.open4gCard("dc-unlicensed@example.com", PASSWORD, R.string.dc_4g_p2p);
        DashCamSteps.tapCard(host, R.string.dc_4g_p2p);
        String refusal = host.application().getString(R.string.dc_4g_p2p_no_licensed);
        host.waitUntil(() -> DashCamSteps.dialogShows(refusal), Duration.ofSeconds(15));
        assertTrue(host.current() instanceof P2PMonitorActivity);
        assertTrue(DashCamSteps.dialogShows(refusal));
        assertTrue(sentSince(sent).contains("getstreamlicense"));
        host.tapInDialog(host.application().getString(R.string.know));
        host.waitUntil(() -> !(host.current() instanceof P2PMonitorActivity), Duration.ofSeconds(3));
        assertFalse(host.current() instanceof P2PMonitorActivity);
    }

    /** Commands the dash cam received after the first count. */
    private static java.util.List<String> sentSince(int count) {
        try {
            java.util.List<String> all = StandIns.dashCam().requestedCommands();
            return all.subList(count, all.size());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's decoder plays what the P2P stream writes into the player's pipe. */
    private static void decodeTunnelStream() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    private static LineChart chart(AppHost host) {
        return host.current() instanceof OutPowerCheckActivity
                ? DashCamSteps.find(host.current().getWindow().getDecorView(), LineChart.class) : null;
    }

    private static LineData chartData(AppHost host) {
        LineChart chart = chart(host);
        return chart == null ? null : chart.getData();
    }
}
