package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

/** The bound camera's live view: a snapshot lands on the camera's card; the mic button mutes the camera's microphone. */
@RunWith(RobolectricTestRunner.class)
public class DashCamLiveViewTest {
    private static final String PASSWORD = "secret123";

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
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashCamState cam = StandIns.dashCam().camera();
        int photos = cam.filesOfType(DashCamState.TYPE_PHOTO).size();

        host.tap("short_record");
        host.waitUntil(() -> cam.filesOfType(DashCamState.TYPE_PHOTO).size() > photos, Duration.ofSeconds(5));
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("takesnapshot"));
        assertEquals(photos + 1, cam.filesOfType(DashCamState.TYPE_PHOTO).size());
    }

    @Test
    public void theBluetoothCamerasLiveViewOpensItsSettingsWithThePtzHdrAndStandbyRows() throws Exception {
        DashCamBleStandIn ble = DashCamSteps.bleCamera(StandIns.dashCam().camera("Mai2200HisiDashCam"));
        AppHost host = DashCamSteps.liveViewOverBle("dc-live-x200@example.com", PASSWORD, ble);
        openSettings(host);
        for (int row : new int[]{com.mibetro.calverel.R.string.dc_setting_cpt_set, com.mibetro.calverel.R.string.dc_hdr_title,
                com.mibetro.calverel.R.string.dc_screen_standby_mode_title}) {
            String title = host.application().getString(row);
            assertTrue(title + " not shown", host.find(title) != null);
        }
        // The menu shows what the camera reports ("2560x1440P30" as the app formats it).
        assertTrue(host.find("2560 x 1440 30 FPS") != null);
    }

    @Test
    public void theMicButtonMutesTheCamerasMicrophone() throws Exception {
        DashCamState x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
        x200.setMenuValue("audioin_mute", "0");
        AppHost host = DashCamSteps.liveViewOverBle("dc-live-mic@example.com", PASSWORD, DashCamSteps.bleCamera(x200));
        ImageView mic = (ImageView) host.find("record_iv");
        host.waitUntil(mic::isEnabled, Duration.ofSeconds(5));
        assertEquals(com.mibetro.calverel.R.drawable.dc_ic_main_voice, shadowOf(mic.getDrawable()).getCreatedFromResId());

        host.tap("record_iv");
        host.waitUntil(() -> "1".equals(x200.menuValue("audioin_mute")) && mic.isEnabled(), Duration.ofSeconds(5));
        assertEquals("1", x200.menuValue("audioin_mute"));
        assertEquals(host.application().getString(com.mibetro.calverel.R.string.dc_close_record), AppHost.lastToast());
        assertEquals(com.mibetro.calverel.R.drawable.dc_ic_main_voice_close, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    /** The live view's settings entry (the album/settings bar), once the camera is live. */
    static void openSettings(AppHost host) {
        host.waitUntil(() -> host.find("constraintLayout_container_set").isEnabled(), Duration.ofSeconds(8));
        host.tap("constraintLayout_container_set");
        host.waitUntil(() -> host.current() instanceof CommonRedesignSettingActivity, Duration.ofSeconds(5));
        assertTrue("expected the settings, got " + host.current(), host.current() instanceof CommonRedesignSettingActivity);
    }
}
