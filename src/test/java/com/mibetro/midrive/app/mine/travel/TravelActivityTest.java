package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.MapSettingStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TravelActivityTest {
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("trips@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void syncedTripsAreListedOpenedDeletedAndTheMapSettingKept() throws Exception {
        standardChannel();
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        // 2026-03-14 08:00-08:30 and 2026-03-02 18:00-19:00 UTC.
        syncedTrip(host.application(), 1773475200000L, 1773477000000L, 12500);
        syncedTrip(host.application(), 1772474400000L, 1772478000000L, 48200);
        host.tap("Me");
        host.tap("rl_wheel_path");
        assertTrue(String.valueOf(host.current()), host.current() instanceof TravelActivity);
        // The newest trip in the head (12.5 km at 25 km/h), the older one listed under its day.
        host.waitUntil(() -> host.texts().contains("48.2km"), Duration.ofSeconds(4));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2026-03-14 08:00 - 08:30", "12.5", "25", "2026-03-02", "48.2km")));

        expandSheet(host);
        host.tap("48.2km");
        host.waitUntil(() -> host.texts().contains("2026-03-02 18:00 - 19:00"), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("48.2", "01:00:00", "Share",
                "Average speed (km/h)", "Duration", "Top speed (km/h)")));
        host.tap("ivMenu");
        PopupWindow menu = shadowOf(host.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(id(host, "tv")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id(host, "btn_right")).performClick();
        host.waitUntil(() -> !host.texts().contains("48.2km"), Duration.ofSeconds(3));
        assertEquals(1, DbService.getInstance(host.application()).getNotUploadedGpsInfos(me).size());
        assertTrue(host.texts().toString(), host.texts().contains("2026-03-14 08:00 - 08:30"));
        assertFalse(host.texts().contains("48.2km"));

        host.tap("rlMenu");
        // The international build offers no satellite map.
        assertFalse(host.texts().toString(), host.texts().contains("Satellite map"));
        host.tap("Hide location");
        host.back();
        assertEquals(TravelSettingFragment.MAP_HIDDEN, MapSettingStore.getInstance().getMapSetting().getMapType());

        // The build whose trips are the cloud's (channel 2001001): the cloud's trips listed, one opened.
        host.back();
        shadowOf(host.application().getPackageManager()).getInternalMutablePackageInfo(host.application().getPackageName())
                .applicationInfo.metaData.putString("MIDRIVE_CHANNEL", "C2001001");
        StandIns.cloud().trip.addTrip(me, "cam-front", 1773813600000L, 1773816300000L, 30700);
        StandIns.cloud().trip.addTrip(me, "cam-front", 1773680400000L, 1773684000000L, 21400);
        host.tap("rl_wheel_path");
        host.waitUntil(() -> host.texts().contains("21.4km"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("2026-03-18 06:00 - 06:45", "30.7", "21.4km")));
        expandSheet(host);
        host.tap("21.4km");
        host.waitUntil(() -> host.texts().contains("2026-03-16 17:00 - 18:00"), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("21.4", "01:00:00")));
        // Its track, downloaded from the cloud, is drawn: a point every 30 s of the hour.
        TravelDetailsFragment details = (TravelDetailsFragment) ((TravelActivity) host.current()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof TravelDetailsFragment).findFirst().get();
        host.waitUntil(() -> details.points != null && details.points.size() == 121, Duration.ofSeconds(3));
        assertEquals(121, details.points.size());
        // Deleted from its menu: the cloud drops it, the list no longer holds it.
        host.tap("ivMenu");
        shadowOf(host.application()).getLatestPopupWindow().getContentView().findViewById(id(host, "tv")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id(host, "btn_right")).performClick();
        host.waitUntil(() -> !host.texts().contains("21.4km") && host.texts().contains("30.7"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("30.7"));
        assertFalse(host.texts().toString(), host.texts().contains("21.4km"));
    }

    @Test
    public void tripsOnThePhoneAreUploadedAndLeaveTheUploadList() throws Exception {
        standardChannel();
        System.setProperty("midrive.qiniu.host", StandIns.cloud().getBaseUrl() + standin.cloud.Community.UPLOAD_PATH);
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        syncedTrip(host.application(), 1773475200000L, 1773477000000L, 12500);
        syncedTrip(host.application(), 1772474400000L, 1772478000000L, 48200);
        AppHost.bindUploadService();
        host.tap("Me");
        host.tap("rl_wheel_path");
        host.waitUntil(() -> host.texts().contains("48.2km"), Duration.ofSeconds(4));
        expandSheet(host);
        host.tap("rlTripUpload");
        host.waitUntil(() -> host.find("tvUpLoadAll") != null, Duration.ofSeconds(3));
        host.tap("tvUpLoadAll");
        host.waitUntil(() -> StandIns.cloud().trip.uploadedTrips(me).size() == 2, Duration.ofSeconds(6));

        List<JSONObject> uploaded = StandIns.cloud().trip.uploadedTrips(me);
        assertEquals(2, uploaded.size());
        assertEquals("12500.0", uploaded.get(0).getString("tripDistance"));
        File file = new File(host.application().getFilesDir(), "gps/GpsInfo1773475200000.txt");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()),
                StandIns.cloud().community.uploadOf(uploaded.get(0).getString("fileName"))));
        host.waitUntil(() -> DbService.getInstance(host.application()).getNotUploadedGpsInfos(me).isEmpty(), Duration.ofSeconds(2));
        assertTrue(DbService.getInstance(host.application()).getNotUploadedGpsInfos(me).isEmpty());
        // The trip list, left without trips, gives way to the empty page alone.
        host.waitUntil(() -> host.texts().contains("No trips yet"), Duration.ofSeconds(2));
        assertFalse(host.texts().toString(), host.texts().contains("Mileage (km)"));
    }

    @Test
    public void aTripPastMidnightShowsEachTimeWithItsOwnDate() throws Exception {
        standardChannel();
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        // 2026-03-14 23:30 to 2026-03-15 00:30 UTC.
        syncedTrip(host.application(), 1773531000000L, 1773534600000L, 30500);
        host.tap("Me");
        host.tap("rl_wheel_path");
        host.waitUntil(() -> host.texts().contains("30.5"), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains("2026-03-14 23:30-\n2026-03-15 00:30"));
    }

    @Test
    public void tappingTheLastDotOfTheVideoLengthPicksThirtySeconds() throws Exception {
        standardChannel();
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        syncedTrip(host.application(), 1773475200000L, 1773477000000L, 12500);
        host.tap("Me");
        host.tap("rl_wheel_path");
        host.waitUntil(() -> host.texts().contains("12.5"), Duration.ofSeconds(4));
        host.tap("rlMenu");
        // The 30s dot, where the bar draws it: its track, 15dp in from each side, holds 19 steps (12s to 30s),
        // and the dot of step i sits i + 1 steps and 5dp in from the left.
        android.view.View bar = host.find("videoDurationView");
        android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        int padding = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int inset = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        AppHost.drag(bar, new float[][]{{19 * ((bar.getWidth() - 2 * padding) / 19) + inset, bar.getHeight() / 2f}});
        host.waitFor(Duration.ofMillis(300));
        host.back();
        assertEquals(30, MapSettingStore.getInstance().getMapSetting().getCurrentTime());
    }

    /** Opens the trip of 2026-03-02 (48.2 km) from the trip list, as in the first test. */
    private static AppHost openTripDetail() throws Exception {
        standardChannel();
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        syncedTrip(host.application(), 1773475200000L, 1773477000000L, 12500);
        syncedTrip(host.application(), 1772474400000L, 1772478000000L, 48200);
        host.tap("Me");
        host.tap("rl_wheel_path");
        host.waitUntil(() -> host.texts().contains("48.2km"), Duration.ofSeconds(4));
        expandSheet(host);
        host.tap("48.2km");
        host.waitUntil(() -> host.texts().contains("2026-03-02 18:00 - 19:00"), Duration.ofSeconds(3));
        return host;
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void aTripIsPlayedFromItsDetailAndItsShareAsksToRecordTheScreen() throws Exception {
        AppHost host = openTripDetail();
        // On a phone's screen the detail's map fills the page behind its panel: the track, fitted inside the map's
        // margins for that panel, runs over a good part of the page (a map above the panel alone left it a point).
        TravelDetailsFragment details = (TravelDetailsFragment) ((TravelActivity) host.current()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof TravelDetailsFragment).findFirst().get();
        host.waitUntil(() -> details.points != null && details.points.size() > 1, Duration.ofSeconds(3));
        com.mapbox.mapboxsdk.maps.MapboxMap[] map = new com.mapbox.mapboxsdk.maps.MapboxMap[1];
        ((com.mapbox.mapboxsdk.maps.MapView) AppHost.findOfType(details.getView(), com.mapbox.mapboxsdk.maps.MapView.class))
                .getMapAsync(m -> map[0] = m);
        AppHost.idle(Duration.ofMillis(100));
        android.graphics.PointF start = map[0].getProjection().toScreenLocation(new com.mapbox.mapboxsdk.geometry.LatLng(
                details.points.get(0).getWgLat(), details.points.get(0).getWgLon()));
        android.graphics.PointF end = map[0].getProjection().toScreenLocation(new com.mapbox.mapboxsdk.geometry.LatLng(
                details.points.get(details.points.size() - 1).getWgLat(), details.points.get(details.points.size() - 1).getWgLon()));
        float dp = host.current().getResources().getDisplayMetrics().density;
        assertTrue(start + " to " + end, Math.hypot(end.x - start.x, end.y - start.y) > 150 * dp);
        // The detail's video button (the list below it has one for its own trip).
        android.view.View detail = host.find("2026-03-02 18:00 - 19:00");
        while (detail.findViewById(id(host, "ivVideo")) == null) {
            detail = (android.view.View) detail.getParent();
        }
        detail.findViewById(id(host, "ivVideo")).performClick();
        host.waitFor(Duration.ofMillis(300));
        // The route is played over the video length (15 s): the distance runs up, then replay shows.
        host.waitUntil(() -> host.find("ivReplay").isShown(), Duration.ofSeconds(25));
        assertTrue(host.find("ivReplay").isShown());
        assertEquals("48.2", ((android.widget.TextView) host.find("tvMileageAnimation")).getText().toString());
        assertEquals("01:00:00", ((android.widget.TextView) host.find("tvDurationAnimation")).getText().toString());
        assertFalse(((android.widget.TextView) host.find("tvChangeKm")).getText().toString().isEmpty());

        // Share records the screen: the app binds its recording service and asks for the capture.
        Application app = host.application();
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        Intent bind = new Intent(app, ScreenRecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ScreenRecordService.class), service.onBind(bind));
        // A phone without the system's capture consent screen: the user is told.
        ClickThrottle.reset();
        host.tap("clShare");
        host.waitUntil(() -> ShadowToast.getLatestToast() != null, Duration.ofSeconds(2));
        assertEquals(app.getString(com.mibetro.midrive.app.R.string.wheel_path_can_not_record), ShadowToast.getTextOfLatestToast());

        // The phone's recording service and consent screen, as the host binds them: the user denies, then allows the
        // capture, which starts the recording service in the foreground.
        AppHost.bindScreenRecordService();
        ClickThrottle.reset();
        host.tap("clShare");
        // (Robolectric lists the service's binding among the started ones.)
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        host.answerPermissions(false);
        assertEquals(null, shadowOf(app).getNextStartedService());
        ClickThrottle.reset();
        host.tap("clShare");
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        host.answerPermissions(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(android.app.Activity.RESULT_OK, started.getIntExtra("code", 0));
    }

    /** The list's sheet dragged up, as a finger does to reach the trips below the window (a tap meets only shown rows). */
    public static void expandSheet(AppHost host) {
        com.google.android.material.bottomsheet.BottomSheetBehavior.from(host.find("bottomSheetParent"))
                .setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        host.waitFor(Duration.ofMillis(500));
    }

    private static int id(AppHost host, String name) {
        return host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
    }

    /** The international (standard) build, where trips are the ones the dash cam synced to the phone. */
    static void standardChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MIDRIVE_CHANNEL", "C4001002");
        assertTrue(com.mibetro.midrive.app.utils.AppUtils.isStandardModel());
    }

    /** A trip as the dash-cam plugin hands it to the app after syncing its GPS file (version 2 lines). */
    static void syncedTrip(Application app, long start, long end, double metres) throws IOException {
        File file = new File(app.getFilesDir(), "gps/GpsInfo" + start + ".txt");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("$V2\n");
            for (int i = 0; i <= 10; i++) {
                w.write((start / 1000 + i * 180) + ",A," + (39.90 + i * 0.01) + "," + (116.40 + i * 0.005) + ",0," + (1500 + i * 100) + "\n");
            }
        }
        JSONObject trip = new JSONObject();
        trip.put("startTime", start);
        trip.put("endTime", end);
        trip.put("avgSpeed", 25.0);
        trip.put("maxSpeed", 61.2);
        trip.put("distance", metres);
        trip.put("duration", String.valueOf((end - start) / 1000));
        trip.put("path", file.getPath());
        trip.put("userId", me);
        trip.put("deviceId", "cam-front");
        trip.put("channel", 2001L);
        trip.put("module", 1);
        trip.put("deviceType", 1);
        trip.put("upload", false);
        trip.put("pathLevel", "");
        BaseApplication.fromContext(app).onTokenRefreshed(trip.toJSONString());
    }
}
