/*
 * Drives the app through a bound camera's older ADAS and speed-camera alert pages. It checks that
 * each change lands in the camera's menu values and is still shown after returning to the live
 * view and reopening settings. Every test binds its own account over Wi-Fi to the camera named
 * MAIHisiCalveRel and starts on its settings list through bind. Navigation between pages goes
 * through open and backToLiveView. The camera's state outlives each test, so resetHost puts its
 * menu keys and channel variant back after every test.
 */
package com.mibetro.calverel;

import static com.mibetro.calverel.DashCamSteps.choose;
import static com.mibetro.calverel.DashCamSteps.openSettings;
import static com.mibetro.calverel.DashCamSteps.rowValue;
import static com.mibetro.calverel.DashCamSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibetro.calverel.ui.activity.ElectronicDogSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.AdasAlertSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.AdasSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.EdogAlertSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.GpsHelperActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The D02's older ADAS and speed-camera alert pages (old/hisi): a change kept by the camera and shown on the next open. */
@RunWith(RobolectricTestRunner.class)
public class DashCamAlertPagesTest {
    /**
     * Every account this class registers uses this one password.
     */
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the class; bind calls StandIns.start again to reach addAccount for each
        // test's own account.
        StandIns.start();
    }

    @After
    public void resetHost() throws Exception {
        AppHost.reset();
        DashCamState d02 = StandIns.dashCam().camera("MAIHisiCalveRel");
        // Restores channel variant 0, which the speed-camera test switches to 1 before binding.
        d02.channelVariant = 0;
        // Each alert key goes back to the value the tests start from: ADAS and lane departure "0",
        // the speed-camera feature "0", its photo alert "1". Both tests assert these starting
        // values ("Off", "On"), and the toggle taps expect "0" before turning a feature on, so a
        // change left from an earlier test would break them.
        for (String[] kv : new String[][]{{"adas_on", "0"}, {"adas_lane_departure", "0"}, {"edog_on", "0"}, {"edog_photo_enable", "1"}}) {
            d02.setMenuValue(kv[0], kv[1]);
        }
    }

    @Test
    public void adasTurnsOnAndItsLaneDepartureAlertIsKeptByTheCamera() throws Exception {
        AppHost host = bind("dc-adas-old@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        // Row labels come from the app's resources, so the taps match whatever strings the app
        // shows.
        String adas = text(host, R.string.dc_adas_title);
        String alert = text(host, R.string.dc_adas_alert_title);
        String lane = text(host, R.string.dc_adas_lane_departure_title);
        open(host, adas, AdasSettingActivity.class);
        // The D02 takes its GPS from an outside module: the page offers its help.
        host.tap("gps_help");
        host.waitUntil(() -> host.current() instanceof GpsHelperActivity, Duration.ofSeconds(5));
        // Asserting after the wait makes a timeout fail with the page actually shown in the
        // message.
        assertTrue(String.valueOf(host.current()), host.current() instanceof GpsHelperActivity);
        host.back();
        // Waiting for the ADAS page again makes the next tapRow hit its row and not the helper
        // page.
        host.waitUntil(() -> host.current() instanceof AdasSettingActivity, Duration.ofSeconds(3));

        // Tapping the ADAS row toggles it; from the reset value "0" this turns it on.
        tapRow(host, adas);
        // Waits for both the camera's stored value and the alert row to be listed before opening
        // that row.
        host.waitUntil(() -> "1".equals(cam.menuValue("adas_on")) && host.texts().contains(alert), Duration.ofSeconds(5));
        assertEquals("1", cam.menuValue("adas_on"));
        open(host, alert, AdasAlertSettingActivity.class);
        assertEquals("Off", rowValue(host, lane));
        // choose picks "High" on the lane row and expects, per its arguments, the camera key
        // adas_lane_departure to become "2".
        choose(host, lane, "High", "adas_lane_departure", "2");

        backToLiveView(host);
        // The settings list's ADAS row reads the camera's ADAS as on.
        assertEquals("On", rowValue(host, adas));
        // Reopening both pages shows the lane value as read again after the round trip, not the
        // page's earlier copy.
        open(host, adas, AdasSettingActivity.class);
        open(host, alert, AdasAlertSettingActivity.class);
        assertEquals("High", rowValue(host, lane));
    }

    @Test
    public void theSpeedCameraPhotoAlertTurnsOffOnTheCameraAndStaysOff() throws Exception {
        // The speed-camera row is listed for the D02's channels 16001001 and 16001002 (HisiSettingPresenter.isModel16001Series).
        StandIns.dashCam().camera("MAIHisiCalveRel").channelVariant = 1;
        AppHost host = bind("dc-edog-old@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        String edog = text(host, R.string.dc_electronic_dog_title);
        String alert = text(host, R.string.dc_electronic_dog_alert_title);
        String photo = text(host, R.string.dc_electronic_dog_photo_title);
        open(host, edog, ElectronicDogSettingActivity.class);
        tapRow(host, edog);
        host.waitUntil(() -> "1".equals(cam.menuValue("edog_on")) && host.texts().contains(alert), Duration.ofSeconds(5));
        open(host, alert, EdogAlertSettingActivity.class);
        assertEquals("On", rowValue(host, photo));
        // Turning the photo alert off is expected to set edog_photo_enable to "0" on the camera.
        choose(host, photo, "Off", "edog_photo_enable", "0");

        backToLiveView(host);
        open(host, edog, ElectronicDogSettingActivity.class);
        open(host, alert, EdogAlertSettingActivity.class);
        assertEquals("Off", rowValue(host, photo));
    }

    /**
     * Adds the account to the running StandIns, binds it over Wi-Fi to MAIHisiCalveRel and leaves
     * the host on the settings list; each test passes a different account.
     */
    private static AppHost bind(String account) throws Exception {
        StandIns.start().addAccount(account, PASSWORD);
        AppHost host = DashCamSteps.bindOverWifi(account, PASSWORD, "MAIHisiCalveRel");
        openSettings(host);
        return host;
    }

    /** Taps a row and waits for the page it opens. */
    private static void open(AppHost host, String row, Class<? extends Activity> page) {
        tapRow(host, row);
        host.waitUntil(() -> page.isInstance(host.current()), Duration.ofSeconds(5));
        // Names both the expected and the actual page when the wait ran out.
        assertTrue("expected " + page.getSimpleName() + ", got " + host.current(), page.isInstance(host.current()));
    }

    /** Back to the live view, then the settings again: the menu as the camera now reports it. */
    private static void backToLiveView(AppHost host) {
        // Steps back at most four times and stops as soon as MainActivity is current; the pause
        // lets each back settle. If four steps do not reach the live view, openSettings still runs
        // from wherever the host is.
        for (int i = 0; i < 4 && !(host.current() instanceof MainActivity); i++) {
            host.back();
            host.waitFor(Duration.ofMillis(300));
        }
        openSettings(host);
    }

    private static String text(AppHost host, int id) {
        return host.application().getString(id);
    }
}
