package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.calverel.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.calverel.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudStandIn;

/** The 4G camera's cloud features from its card on the device list. */
@RunWith(RobolectricTestRunner.class)
public class DashCam4gTest {
    private static final String PASSWORD = "secret123";
    private static final String FENCE_CAM = "0c:11:22:33:4f:01";
    private static final String ALARM_CAM = "0c:11:22:33:4f:02";
    private static final String TRACK_CAM = "0c:11:22:33:4f:03";
    private static final String SIM_CAM = "0c:11:22:33:4f:04";
    private static final String CROSS_CAM = "0c:11:22:33:4f:06";
    private static final String PLACE_CAM = "0c:11:22:33:4f:05";

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("dc-fence@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-fence@example.com", FENCE_CAM, "Fence cam");
        cloud.addAccount("dc-alarm@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-alarm@example.com", ALARM_CAM, "Alarm cam");
        // Alarm times are taken from the wall clock, so these alarms are one and two minutes old
        // when the list loads.
        long now = System.currentTimeMillis();
        cloud.dashCam4g.addAlarm(ALARM_CAM, 106, 0, now - 60_000, 31.23, 121.47);
        // Two alarms of different types; the list test expects both the remote-photo and the
        // parking-crash texts.
        cloud.dashCam4g.addAlarm(ALARM_CAM, 101, 1, now - 120_000, 31.23, 121.47);
        cloud.addAccount("dc-cross@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-cross@example.com", CROSS_CAM, "Cross cam");
        // Type 102 at 31.25; its body is then replaced with the fence it crossed, centred at 31.23
        // with radius 1.
        cloud.dashCam4g.addAlarm(CROSS_CAM, 102, 0, now - 60_000, 31.25, 121.47);
        // The first alarm of this camera is the one just added, so its body is set in place.
        cloud.dashCam4g.alarmsOf(CROSS_CAM).get(0).put("body", "{\"coordinatesLat\":31.23,\"coordinatesLng\":121.47,\"radius\":1}");
        cloud.addAccount("dc-track@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-track@example.com", TRACK_CAM, "Track cam");
        // The camera's last known position, thirty seconds old, which the location screen shows.
        cloud.dashCam4g.setPosition(TRACK_CAM, 1, 31.23, 121.47, now - 30_000);
        // A quota of one lost-mode session: the location test opens and closes it once, then is
        // refused a second.
        cloud.dashCam4g.setLostQuota(TRACK_CAM, 1);
        cloud.addAccount("dc-sim@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-sim@example.com", SIM_CAM, "Sim cam");
        // Links the SIM plug-in to its IMEI-like and IMSI-like numbers; the plug-in page later
        // shows 860000000000001.
        cloud.dashCam4g.addMadePlugin("SIM0c1122334f04", "860000000000001", "460000000000004");
        // A plan of 1L << 30 bytes = 1024 MB with 256L << 20 = 256 MB used, so 768 MB are left for
        // the card to show.
        cloud.dashCam4g.setSimPlan(SIM_CAM, 1L << 30, 256L << 20);
        cloud.addAccount("dc-place@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-place@example.com", PLACE_CAM, "Place cam");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aFenceIsCreatedEditedSwitchedOffAndDeleted() {
        AppHost host = DashCamSteps.open4gCard("dc-fence@example.com", PASSWORD, R.string.dc_4g_card_fence);
        CloudStandIn cloud = StandIns.cloud();
        // The phone, in the car, is in Shenzhen: the new fence's map opens there.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        // The location is fed through Robolectric's location manager shadow before the fence page
        // opens, so the new fence's map can centre on it.
        org.robolectric.Shadows.shadowOf(host.application().getSystemService(android.location.LocationManager.class)).simulateLocation(here);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_fence);
        host.waitUntil(() -> host.current() instanceof DeviceFenceActivity && host.find("create_tv") != null
                && host.find("create_tv").isShown(), Duration.ofSeconds(5));
        // The button says what it does (it read the empty state's "No geofence yet").
        assertEquals(host.application().getString(R.string.dc_el_fence_create),
                ((android.widget.TextView) host.find("create_tv")).getText().toString());
        DashCamSteps.tapShown(host, "create_tv");
        // The create page needs time to set up before taps reach it.
        host.waitFor(Duration.ofSeconds(1));

        // Saving before a point is picked sends nothing.
        int sent = cloud.getRequestedPaths().size();
        // Saving with no point yet must not request fence creation.
        DashCamSteps.tapShown(host, "title_bar_next");
        assertFalse(cloud.getRequestedPaths().subList(sent, cloud.getRequestedPaths().size()).contains("/fenceApi/createFence"));

        // The tap at the map's centre picks the point; as the map opened on the phone's location,
        // the saved fence sits at 22.54, 114.06.
        touchMap(host);
        host.waitFor(Duration.ofSeconds(1));
        DashCamSteps.tapShown(host, "title_bar_next");
        host.waitUntil(() -> host.find("edit_tv") != null && host.find("edit_tv").isShown(), Duration.ofSeconds(5));
        JSONObject fence = fence(FENCE_CAM);
        assertNotNull(cloud.getRequestedPaths().toString(), fence);
        // A new fence starts at radius 1.
        assertEquals(1, fence.getIntValue("radius"));
        assertEquals(22.54, fence.getDoubleValue("coordinatesLat"), 0.001);
        assertEquals(114.06, fence.getDoubleValue("coordinatesLng"), 0.001);
        // The edit page's text carries the radius.
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_el_fence_edit_text1, 1)));

        DashCamSteps.tapShown(host, "edit_tv");
        host.waitFor(Duration.ofSeconds(1));
        // "up" raises the radius by one, from 1 to 2, before saving.
        DashCamSteps.tapShown(host, "up");
        DashCamSteps.tapShown(host, "title_bar_next");
        host.waitUntil(() -> host.find("edit_tv") != null && host.find("edit_tv").isShown(), Duration.ofSeconds(5));
        assertEquals(2, fence(FENCE_CAM).getIntValue("radius"));

        // Closing the fence switches its status off in the cloud while keeping it.
        host.tap(host.application().getString(R.string.dc_action_close));
        host.waitFor(Duration.ofSeconds(1));
        assertFalse(fence(FENCE_CAM).getBooleanValue("status"));
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_el_fence_close)));

        DashCamSteps.tapShown(host, "delete_tv");
        host.tapInDialog(host.application().getString(R.string.confirm));
        // After deletion the page returns to its empty state with the create button.
        host.waitUntil(() -> host.find("create_tv").isShown(), Duration.ofSeconds(5));
        assertNull(fence(FENCE_CAM));
    }

    @Test
    public void aFenceIsCentredOnAPlaceFoundBySearch() {
        AppHost host = DashCamSteps.open4gCard("dc-place@example.com", PASSWORD, R.string.dc_4g_card_fence);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_fence);
        host.waitUntil(() -> host.find("create_tv") != null && host.find("create_tv").isShown(), Duration.ofSeconds(5));
        DashCamSteps.tapShown(host, "create_tv");
        // The place search is reached from the point-of-interest container and its search field.
        DashCamSteps.tapShown(host, "edit_poi_container");
        DashCamSteps.tapShown(host, "search_clickable");
        host.type("edit_search", "Berlin");
        // The result list is measured and laid out by hand below, so its first item has a view
        // holder to click.
        androidx.recyclerview.widget.RecyclerView places = (androidx.recyclerview.widget.RecyclerView)
                DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.recyclerView);
        host.waitUntil(() -> places.getAdapter().getItemCount() > 0, Duration.ofSeconds(4));
        // 720 px wide exactly and at most 1200 px high, enough for the first result to be laid
        // out.
        places.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        places.layout(0, 0, 720, places.getMeasuredHeight());
        // Position 0 is the first search result.
        View berlin = places.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Berlin, Berlin, Germany", ((android.widget.TextView) berlin.findViewById(R.id.name)).getText().toString());
        berlin.performClick();
        // The place reaches the fence page once the search page has closed; its radius controls open then.
        host.waitUntil(() -> host.find("up").isEnabled(), Duration.ofSeconds(5));
        DashCamSteps.tapShown(host, "title_bar_next");
        host.waitUntil(() -> fence(PLACE_CAM) != null, Duration.ofSeconds(5));
        // The fence's centre is Berlin's latitude, about 52.52, not the phone's location.
        assertEquals(52.52, fence(PLACE_CAM).getDoubleValue("coordinatesLat"), 0.01);
        // The fence page then shows the saved fence, as after a tap on the map.
        host.waitUntil(() -> host.find("edit_tv") != null && host.find("edit_tv").isShown(), Duration.ofSeconds(5));
        // The saved fence page names the chosen place.
        assertTrue(host.texts().toString(), host.texts().contains("Berlin, Berlin, Germany"));
    }

    @Test
    public void theAlarmCentreListsAlarmsTurnsVideoUploadOnAndOpensAHandledAlarm() {
        AppHost host = DashCamSteps.open4gCard("dc-alarm@example.com", PASSWORD, R.string.dc_4g_card_alarm);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_alarm);
        String photo = host.application().getString(R.string.dc_alarm_remote_photo_start_upload);
        String crash = host.application().getString(R.string.dc_alarm_park_video_event1);
        // The list loads asynchronously; waiting for the photo alarm's text means both seeded
        // alarms are listed.
        host.waitUntil(() -> host.current() instanceof DeviceAlarmActivity && host.find(photo) != null, Duration.ofSeconds(8));
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList(photo, crash)));

        // Alarm videos upload once the switch in the alarm settings is on.
        DashCamSteps.tapShown(host, "title_bar_more");
        host.waitUntil(() -> host.find("setting_crash_1_switch") != null, Duration.ofSeconds(5));
        DashCamSteps.tapShown(host, "setting_crash_1_switch");
        // The cloud holds no switch record for the camera until the app sends one.
        host.waitUntil(() -> StandIns.cloud().dashCam.getSwitch(ALARM_CAM) != null, Duration.ofSeconds(5));
        // The field name as the cloud stores it.
        assertTrue(StandIns.cloud().dashCam.getSwitch(ALARM_CAM).getBooleanValue("monitorVedioUpload"));
        assertTrue(host.find("setting_crash_1_switch").isSelected());
        host.back();
        host.waitUntil(() -> host.current() instanceof DeviceAlarmActivity, Duration.ofSeconds(3));

        // A parking crash whose video is still being recorded does not open.
        host.tap(crash);
        // No upload tip appears, so no detail page opened for the crash alarm.
        assertNull(DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.upload_tip));

        host.tap(photo);
        // The remote-photo alarm opens its detail, marked by the upload tip.
        host.waitUntil(() -> DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.upload_tip) != null, Duration.ofSeconds(5));
        assertNotNull(DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.upload_tip));
        // The detail offers the live view over P2P.
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_4g_p2p)));

        // Back from the detail comes to the list again.
        host.back();
        host.waitUntil(() -> host.find(crash) != null, Duration.ofSeconds(3));
        // The upload tip is gone, so the detail page has closed.
        assertNull(DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.upload_tip));
        assertTrue(host.texts().toString(), host.current() instanceof DeviceAlarmActivity && host.find(crash) != null);
    }

    @Test
    public void aFenceAlarmOpensItsDetailOnTheMap() {
        AppHost host = DashCamSteps.open4gCard("dc-cross@example.com", PASSWORD, R.string.dc_4g_card_alarm);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_alarm);
        String fence = host.application().getString(R.string.dc_alarm_fence);
        host.waitUntil(() -> host.current() instanceof DeviceAlarmActivity && host.find(fence) != null, Duration.ofSeconds(8));
        // Its fence comes in the alarm's body without an icon; the detail offers to track the car.
        host.tap(fence);
        host.waitUntil(() -> host.texts().contains(host.application().getString(R.string.dc_track)), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_track)));
    }

    @Test
    public void theLocationScreenTurnsLostModeOnAndOffUntilTheQuotaIsSpent() {
        AppHost host = DashCamSteps.open4gCard("dc-track@example.com", PASSWORD, R.string.dc_4g_card_loc);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_loc);
        String open = host.application().getString(R.string.dc_action_open);
        host.waitUntil(() -> host.current() instanceof LocationTrackActivity && host.find(open) != null, Duration.ofSeconds(8));
        // The camera's seeded position state is shown.
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_4g_status_1)));

        host.tap(open);
        host.waitUntil(() -> StandIns.cloud().dashCam4g.isLost(TRACK_CAM), Duration.ofSeconds(5));
        assertTrue(StandIns.cloud().dashCam4g.isLost(TRACK_CAM));
        host.waitUntil(() -> host.texts().contains(host.application().getString(R.string.dc_track_status_opened)), Duration.ofSeconds(3));
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_track_status_opened)));

        host.tap(host.application().getString(R.string.dc_action_close));
        // Closing lost mode clears it in the cloud.
        host.waitUntil(() -> !StandIns.cloud().dashCam4g.isLost(TRACK_CAM), Duration.ofSeconds(5));
        assertFalse(StandIns.cloud().dashCam4g.isLost(TRACK_CAM));

        // The only session was used: a new one is refused and the screen closes.
        host.tap(open);
        // The refusal dialog is dismissed with its "know" button, which closes the screen.
        host.tapInDialog(host.application().getString(R.string.know));
        host.waitUntil(() -> !(host.current() instanceof LocationTrackActivity), Duration.ofSeconds(5));
        assertFalse(host.current() instanceof LocationTrackActivity);
        // The refused request leaves lost mode off.
        assertFalse(StandIns.cloud().dashCam4g.isLost(TRACK_CAM));
    }

    @Test
    public void theSimPlugInIsShownAndUnboundFromTheDeviceDetails() {
        // Any 4G card will do here: the test only needs the device page, whose card shows the SIM
        // data left.
        AppHost host = DashCamSteps.open4gCard("dc-sim@example.com", PASSWORD, R.string.dc_4g_card_fence);
        // The card reads the data left on the plug-in's SIM plan: 1 GB, 256 MB used.
        String left = host.application().getString(R.string.dc_snapshot_device_4g_left, "768MB");
        host.waitUntil(() -> host.texts().contains(left), Duration.ofSeconds(8));
        assertTrue(host.texts().toString(), host.texts().contains(left));
        // A touch rather than a text tap, as the details control is found by id.
        host.touch(host.find("ivDeviceDetails"));
        String manager = host.application().getString(R.string.dc_4g_manager);
        host.waitUntil(() -> host.find(manager) != null, Duration.ofSeconds(5));
        host.tap(manager);
        host.waitUntil(() -> host.current() instanceof DeactivePluginActivity, Duration.ofSeconds(5));
        // The plug-in page shows the IMEI-like number seeded for this camera.
        assertTrue(host.texts().toString(), host.texts().contains("860000000000001"));

        host.tap("deactive");
        host.tapInDialog(host.application().getString(R.string.confirm));
        // Unbinding after confirmation closes the plug-in page; the cloud then holds no SIM
        // plug-in for the camera.
        host.waitUntil(() -> !(host.current() instanceof DeactivePluginActivity), Duration.ofSeconds(5));
        assertFalse(StandIns.cloud().dashCam4g.hasSimPlugin(SIM_CAM));
    }

    private static JSONObject fence(String deviceId) {
        // Null when the cloud stores no fence for the device, which the delete step relies on.
        return StandIns.cloud().dashCam.getFence(deviceId);
    }

    /** A finger taps the map at its centre. */
    private static void touchMap(AppHost host) {
        // The map view found in the current screen's view tree.
        View map = DashCamSteps.find(host.current().getWindow().getDecorView(), com.mapbox.mapboxsdk.maps.MapView.class);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // The map's window position plus half its size gives its centre in window coordinates, the
        // frame the decor view's touch events use.
        float x = at[0] + map.getWidth() * 0.5f;
        float y = at[1] + map.getHeight() * 0.5f;
        long now = SystemClock.uptimeMillis();
        View root = host.current().getWindow().getDecorView();
        // A down and an up at the same point 50 ms apart, dispatched from the decor view so the
        // map's own touch handling sees one tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
