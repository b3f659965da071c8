/*
 * Binds an account to the camera selected by the model name "Mai2510HisiDashCam", reaches its live
 * view through the Wi-Fi guide and taps the camera switch twice, so the camera's sensor field goes
 * from "0" to "1" and back. switchTo needs each switch to finish first, because the next tap waits
 * for the switch button to become enabled again.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The 2510's live view: its camera switch shows the rear camera's stream and back. */
@RunWith(RobolectricTestRunner.class)
public class DashCamRearCameraTest {
    private static final String ACCOUNT = "dc-rearcam@example.com";
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCameraSwitchShowsTheRearCameraAndBack() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        AppHost host = DashCamSteps.liveViewOverWifiGuide(ACCOUNT, PASSWORD, DashCamSteps.bleCamera(cam));
        // The stream starts on sensor "0", and the two switches below end on "0" again.
        assertEquals("0", cam.sensor);
        switchTo(host, cam, "1");
        switchTo(host, cam, "0");
    }

    /** Taps the switch once it is on: the camera streams the other lens and the live view plays it. */
    private static void switchTo(AppHost host, DashCamState cam, String sensor) throws Exception {
        // After a switch the button is only expected to be enabled again once the new stream is
        // up, so the second call waits here before tapping.
        host.waitUntil(() -> host.find("common_toggle_camera_iv").isEnabled(), Duration.ofSeconds(10));
        assertTrue("the camera switch stays off", host.find("common_toggle_camera_iv").isEnabled());
        host.tap("common_toggle_camera_iv");
        String connecting = host.application().getString(R.string.connecting);
        // Checked right after the tap, with no wait, so the connecting text is caught while the
        // switch is still under way.
        assertTrue("no " + connecting + " while switching", host.find(connecting) != null);
        // All three must hold at once: the sensor changed, the connecting text gone, and the view
        // playing.
        host.waitUntil(() -> sensor.equals(cam.sensor) && host.find(connecting) == null
                && DashCamSteps.playing(host.current()), Duration.ofSeconds(10));
        // The message lists the commands the camera received, to show which requests reached it
        // when the sensor did not change.
        assertEquals(StandIns.dashCam().requestedCommands().toString(), sensor, cam.sensor);
        assertTrue("the live view does not play the camera's stream", DashCamSteps.playing(host.current()));
        View status = host.current().findViewById(R.id.status_tx);
        // A status view that is missing or hidden both count as the switch being done.
        assertTrue("still switching", status == null || !status.isShown());
    }
}
