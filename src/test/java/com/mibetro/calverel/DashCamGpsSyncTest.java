package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.DbService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.dashcam.DashCamState;

/** The wheel-path page, or the live view with auto sync on, syncs the camera's GPS track into a stored trip, which the upload list sends to the cloud; a second sync finds nothing new. */
@RunWith(RobolectricTestRunner.class)
public class DashCamGpsSyncTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void syncingTheWheelPathKeepsTheCamerasTrackAsATrip() throws Exception {
        String account = "dc-gpssync@example.com";
        StandIns.start().addAccount(account, PASSWORD);
        // A camera model with the offline wheel path, bound over Bluetooth.
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, DashCamSteps.bleCamera(cam));
        // A "$V02" track: epoch seconds, fix, lon, lat, .., speed in cm/s; about 1.3 km north at 54 km/h.
        StringBuilder track = new StringBuilder("$V02\n");
        long start = 1765872000L;
        for (int i = 0; i < 5; i++) {
            track.append(start + 24 * i).append(",A,116.300000,").append(String.format("%.6f", 39.9 + 0.003 * i))
                    .append(",0,1500,0,0,0,0,0,0,0\n");
        }
        cam.addGpsFile("20251216-080000.txt", track.toString());

        DashCamLiveViewTest.openSettings(host);
        String entry = text(host, R.string.dc_setting_sync_wheelpath_title);
        assertTrue(host.texts().toString(), host.find(entry) != null);
        DashCamSteps.tapRow(host, entry);
        String now = text(host, R.string.dc_setting_sync_wheelpath_immediately_name);
        host.waitUntil(() -> host.find(now) != null, Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, now);
        String success = text(host, R.string.wheel_path_synchronize_success_message);
        host.waitUntil(() -> DashCamSteps.dialogShows(success), Duration.ofSeconds(10));
        assertTrue(host.texts().toString(), DashCamSteps.dialogShows(success));
        // The camera was put in sync state and let out of it again.
        assertEquals("0", cam.otherValue("setgpssyncstate"));

        // The trip starts at the first point, shifted 8 h for a Hisi camera's local-time clock.
        File trip = kept(host, start + 8 * 3600);
        assertEquals(1, DbService.getInstance(host.application()).getGpsInfosByPath(trip.getPath()).size());

        // Nothing new on the camera: the next sync says so.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.dismiss();
        DashCamSteps.tapRow(host, now);
        String none = text(host, R.string.wheel_path_no_new_data);
        host.waitUntil(() -> none.equals(AppHost.lastToast()), Duration.ofSeconds(10));
        assertEquals(none, AppHost.lastToast());
    }

    @Test
    public void theLiveViewSyncsTheTrackByItselfAndTheTripIsListed() throws Exception {
        String account = "dc-autosync@example.com";
        long userId = StandIns.start().addAccount(account, PASSWORD);
        // The camera has auto sync on, GPS data of version 1 and a track on its card.
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        cam.setMenuValue("autosync_enable", "1");
        cam.gpsDataVersion = "1";
        long start = 1765958400L;
        cam.addGpsFile("20251217-080000.txt", "$V02\n" + start + ",A,116.300000,39.900000,0,1500,0,0,0,0,0,0,0\n"
                + (start + 120) + ",A,116.300000,39.915000,0,1500,0,0,0,0,0,0,0\n");
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, DashCamSteps.bleCamera(cam));
        // (The camera is shared by the JVM's tests: it syncs by itself only for this one.)
        cam.setMenuValue("autosync_enable", "0");
        String success = text(host, R.string.wheel_path_synchronize_success_message);
        host.waitUntil(() -> DashCamSteps.dialogShows(success), Duration.ofSeconds(10));
        assertTrue(host.texts().toString(), DashCamSteps.dialogShows(success));
        File trip = kept(host, start + 8 * 3600);

        // The international build lists the phone's trips: back to the app, Me, trips.
        android.app.Application app = host.application();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MIDRIVE_CHANNEL", "C4001002");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        DashCamSteps.closeTips(host);
        host.back();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.find("Me") != null, Duration.ofSeconds(8));
        host.tap("Me");
        host.tap("rl_wheel_path");
        // The synced trip (1.7 km in 2 minutes; its start 8 h on, a Hisi clock), then in the upload list.
        host.waitUntil(() -> host.texts().contains("2025-12-17 16:00 - 16:02"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("2025-12-17 16:00 - 16:02", "1.7")));
        com.mibetro.midrive.app.mine.travel.TravelActivityTest.expandSheet(host);
        // (The phone's upload service, bound as the phone binds it, stores to the cloud stand-in.)
        System.setProperty("midrive.qiniu.host", StandIns.cloud().getBaseUrl() + standin.cloud.Community.UPLOAD_PATH);
        AppHost.bindUploadService();
        host.tap("rlTripUpload");
        host.waitUntil(() -> host.texts().contains("1.7km"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("1.7km"));
        // Upload all sends it to the cloud, which keeps the trip and its track as the phone holds it.
        host.tap("tvUpLoadAll");
        // (The shared camera may hold other tests' tracks, synced and uploaded with it.)
        java.util.function.Supplier<com.alibaba.fastjson.JSONObject> uploaded = () -> StandIns.cloud().trip.uploadedTrips(userId).stream()
                .filter(t -> t.getLongValue("startTs") == (start + 8 * 3600) * 1000).findFirst().orElse(null);
        host.waitUntil(() -> uploaded.get() != null, Duration.ofSeconds(6));
        assertTrue(StandIns.cloud().trip.uploadedTrips(userId).toString(), uploaded.get() != null);
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(trip.toPath()),
                StandIns.cloud().community.uploadOf(uploaded.get().getString("fileName"))));
    }

    /** The trip file kept for a track starting at this time (the shared camera may hold other tests' tracks). */
    private static File kept(AppHost host, long start) {
        List<File> kept = new ArrayList<>();
        collect(new File(host.application().getFilesDir(), "allGpsDatas"), kept);
        File trip = kept.stream().filter(f -> f.getName().equals("GpsInfo" + start + ".txt")).findFirst().orElse(null);
        assertTrue(kept.toString(), trip != null);
        return trip;
    }

    private static void collect(File dir, List<File> out) {
        File[] subs = dir.listFiles();
        if (subs == null) {
            return;
        }
        for (File f : subs) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().startsWith("GpsInfo")) {
                out.add(f);
            }
        }
    }

    private static String text(AppHost host, int id) {
        return host.application().getString(id);
    }
}
