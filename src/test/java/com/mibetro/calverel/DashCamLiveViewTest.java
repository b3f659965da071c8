package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/** The bound camera's live view: a snapshot lands on the camera's card; the X200's lens turns; the mic button mutes the camera's microphone. */
@RunWith(RobolectricTestRunner.class)
public class DashCamLiveViewTest {
    private static final String PASSWORD = "secret123";

    /**
     * Each test signs in with its own account, all added here once before any test runs:
     * StandIns.start() first, then the other accounts through StandIns.cloud().
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-live@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-live-x200@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-live-mic@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theSnapshotButtonTakesAPhotoOnTheCamerasCard() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-live@example.com", PASSWORD, "MAIHisiCalveRel");
        // Robolectric reports permissions as not granted unless a test grants them, so storage
        // access is granted before the snapshot is taken.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashCamState cam = StandIns.dashCam().camera();
        // Photo count before the tap; the final check expects exactly one more, so no photo or two
        // photos both fail.
        int photos = cam.filesOfType(DashCamState.TYPE_PHOTO).size();

        host.tap("short_record");
        host.waitUntil(() -> cam.filesOfType(DashCamState.TYPE_PHOTO).size() > photos, Duration.ofSeconds(5));
        // The camera's requested commands are the failure message, so a missing snapshot command
        // shows what was sent instead.
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("takesnapshot"));
        assertEquals(photos + 1, cam.filesOfType(DashCamState.TYPE_PHOTO).size());
    }

    @Test
    public void theBluetoothCamerasLiveViewTurnsItsLensAndOpensItsSettingsWithThePtzHdrStandbyAndWifiRows() throws Exception {
        DashCamState x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
        // The start angle is set so one press of the right button can be checked as 90 + 5 = 95.
        x200.ptzAngle = 90;
        DashCamBleStandIn ble = DashCamSteps.bleCamera(x200);
        AppHost host = DashCamSteps.liveViewOverBle("dc-live-x200@example.com", PASSWORD, ble);
        // The picture area shows (the album entries above it took the page).
        assertTrue(host.find("video_preview_container").getHeight() > 0);
        // The pan/tilt button opens the PTZ panel; a tap on its right button turns the lens 5 degrees.
        host.tap("rotate_camera_iv");
        View decor = host.current().getWindow().getDecorView();
        // The button is looked up again on every poll because the panel may not be shown yet, and
        // it must be enabled before a touch is sent to it.
        host.waitUntil(() -> DashCamSteps.shown(decor, com.mibetro.calverel.R.id.ivRight) != null
                && DashCamSteps.shown(decor, com.mibetro.calverel.R.id.ivRight).isEnabled(), Duration.ofSeconds(5));
        View right = DashCamSteps.shown(decor, com.mibetro.calverel.R.id.ivRight);
        // A press made of raw touch events at (10, 10) inside the button: down, a 50 ms hold on
        // the looper, then up carrying the same down time.
        long down = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(Duration.ofMillis(50));
        right.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.waitUntil(() -> x200.ptzAngle == 95, Duration.ofSeconds(3));
        assertEquals(95, x200.ptzAngle);
        // A second tap on the pan button puts the PTZ panel away before the settings entry is
        // used.
        host.tap("rotate_camera_iv");

        openSettings(host);
        for (int row : new int[]{com.mibetro.calverel.R.string.dc_setting_cpt_set, com.mibetro.calverel.R.string.dc_hdr_title,
                com.mibetro.calverel.R.string.dc_screen_standby_mode_title}) {
            // Titles come from the app's string resources, so the check follows the app's locale.
            String title = host.application().getString(row);
            assertTrue(title + " not shown", host.find(title) != null);
        }
        // The menu shows what the camera reports ("2560x1440P30" as the app formats it).
        assertTrue(host.find("2560 x 1440 30 FPS") != null);

        // The Wi-Fi page lists the camera's Wi-Fi settings under its name.
        DashCamSteps.tapRow(host, host.application().getString(com.mibetro.calverel.R.string.dc_new_wifi_setting));
        // The band row's title is both the wait key and the row read for the "5 GHz" value.
        String band = host.application().getString(com.mibetro.calverel.R.string.dc_wifi_band);
        host.waitUntil(() -> host.find(band) != null, Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.find(host.application().getString(com.mibetro.calverel.R.string.dc_wifi_setting)) != null);
        assertEquals("5 GHz", DashCamSteps.rowValue(host, band));
        // The back key closes the band's chooser alone: the Wi-Fi page stays.
        android.app.Activity wifi = host.current();
        // Tapping the band row opens a chooser as a window above the activity, so windowsOnTop
        // must be non-empty before back is pressed.
        DashCamSteps.tapRow(host, band);
        assertTrue(!host.windowsOnTop().isEmpty());
        host.back();
        assertTrue(host.windowsOnTop().isEmpty() && !wifi.isFinishing());
        // No dead Change button under the page's header.
        assertTrue(host.find(host.application().getString(com.mibetro.calverel.R.string.setting_ll)) == null);
    }

    @Test
    public void theMicButtonMutesTheCamerasMicrophone() throws Exception {
        DashCamState x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
        // The mic starts unmuted ("0") so the tap must change it to "1".
        x200.setMenuValue("audioin_mute", "0");
        AppHost host = DashCamSteps.liveViewOverBle("dc-live-mic@example.com", PASSWORD, DashCamSteps.bleCamera(x200));
        ImageView mic = (ImageView) host.find("record_iv");
        host.waitUntil(mic::isEnabled, Duration.ofSeconds(5));
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so the plain
        // and closed mic icons are told apart.
        assertEquals(com.mibetro.calverel.R.drawable.dc_ic_main_voice, shadowOf(mic.getDrawable()).getCreatedFromResId());

        host.tap("record_iv");
        // Waiting also for the button to be enabled again means the toast and icon checks below
        // read the state after the camera answered.
        host.waitUntil(() -> "1".equals(x200.menuValue("audioin_mute")) && mic.isEnabled(), Duration.ofSeconds(5));
        assertEquals("1", x200.menuValue("audioin_mute"));
        assertEquals(host.application().getString(com.mibetro.calverel.R.string.dc_close_record), AppHost.lastToast());
        assertEquals(com.mibetro.calverel.R.drawable.dc_ic_main_voice_close, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    /** The live view's settings entry (the album/settings bar), once the camera is live. */
    static void openSettings(AppHost host) {
        // The settings entry is disabled until the camera is live, hence the longer 8 s wait
        // before the tap.
        host.waitUntil(() -> host.find("constraintLayout_container_set").isEnabled(), Duration.ofSeconds(8));
        host.tap("constraintLayout_container_set");
        host.waitUntil(() -> host.current() instanceof CommonRedesignSettingActivity, Duration.ofSeconds(5));
        // The message names the current activity, so a wrong page shows which one opened instead.
        assertTrue("expected the settings, got " + host.current(), host.current() instanceof CommonRedesignSettingActivity);
    }
}
