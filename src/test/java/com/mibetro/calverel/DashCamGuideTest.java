/*
 * Walks a camera's first-use guide through the app under Robolectric with the StandIns camera.
 * openGuide marks the camera as waiting for its guide, reaches the live view over BLE, clears the
 * device-lock tip and starts the guide from its dialog. The tests then step through every page,
 * skip the guide, or move the phone off the camera's Wi-Fi, and check what the camera was told. A
 * finished or skipped guide must send sendreservation and clear guidePending, while a lost Wi-Fi
 * leaves guidePending set. The D05 test joins the camera's Wi-Fi instead and checks its wired
 * parking step.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/** A new X200 offers its first-use guide on the live view; the guide's end takes the camera out of guide mode. */
@RunWith(RobolectricTestRunner.class)
public class DashCamGuideTest {
    /**
     * Shared by all four accounts registered in startStandIns.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Each test signs in with its own account, all registered once for the class.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-guide@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-guide-wifi@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-guide-skip@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-guide-d05@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /**
     * Walks every page, recording titles and per-page checks, until the activity stops being the
     * guide.
     */
    @Test
    public void theGuideRunsToItsEndAndTheCameraLeavesGuideMode() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = openGuide("dc-guide@example.com", cam);
        List<String> titles = new ArrayList<>();
        String parking = host.application().getString(R.string.dc_praking_monitor_title);
        // Starts false, so the test fails if the parking step is never reached as well as when it
        // lacks the reason text.
        boolean parkingSaysWhy = false;
        // The limit of 15 pages keeps the loop from running forever if the guide never ends.
        // Leaving the guide activity ends the loop early.
        for (int i = 0; i < 15 && host.current() instanceof DeviceGuideActivity; i++) {
            titles.add(String.valueOf(host.current().getTitle()));
            // The welcome step's animation is a GIF that Glide decodes.
            if (i == 0) {
                // The check is made on the first page only, where Glide must have replaced the
                // image's drawable with a GifDrawable within 2 s.
                android.widget.ImageView gif = (android.widget.ImageView) DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.guide_gif_iv);
                host.waitUntil(() -> gif.getDrawable() instanceof GifDrawable, Duration.ofSeconds(2));
                assertTrue(String.valueOf(gif.getDrawable()), gif.getDrawable() instanceof GifDrawable);
            }
            // The parking step of a camera without its parking wire says why monitoring is off.
            if (parking.contentEquals(host.current().getTitle())) {
                parkingSaysWhy = host.texts().contains(host.application().getString(R.string.dc_guide_park_monitor_unuse_tip));
            }
            // Each step after the first covers the one it slides in over (no background left the last step's texts drawn under it).
            View page = ((androidx.fragment.app.Fragment) ((DeviceGuideActivity) host.current()).getTopFragment()).requireView();
            // Pages after the first must give their content's first child a background. The first
            // page is exempt because nothing lies under it.
            assertTrue(titles.toString(), i == 0 || ((android.view.ViewGroup) page.findViewById(com.mibetro.midrive.base.R.id.fragment_content)).getChildAt(0).getBackground() != null);
            // The voice language step: the user picks the other language.
            if (host.find("简体中文") != null) {
                // Choosing this entry is what later makes the camera's language_default equal
                // "简体中文".
                host.tap("简体中文");
            }
            // The lens step saves its position with its own button; the others go on with "next".
            DashCamSteps.tapShown(host, DashCamSteps.shown(host.current().getWindow().getDecorView(),
                    com.mibetro.calverel.R.id.tvChange) != null ? "tvChange" : "next");
            // The wait of 700 ms gives the next page time to slide in before its title is read.
            host.waitFor(Duration.ofMillis(700));
        }
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(8));
        assertTrue("left the guide for " + host.current() + " after " + titles, host.current() instanceof MainActivity);
        assertTrue(titles.toString(), titles.contains(host.application().getString(R.string.dc_voice_assistant_title)));
        assertTrue("the parking step does not say why it is off: " + titles, parkingSaysWhy);
        // After the loop the checks are made on the camera's state, not on the app, because a
        // finished guide must reach the camera.
        assertEquals("简体中文", cam.menuValue("language_default"));
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("sendreservation"));
        assertFalse("the camera is still in guide mode", cam.guidePending);
    }

    @Test
    public void theD05sParkingStepTurnsParkingMonitoringOnOverItsParkingWireAndTheGuideRunsToItsEnd() throws Exception {
        // The D05 camera is put into guide mode with its parking wire attached. The wire is
        // removed again in finally, since the camera object is shared with other tests.
        DashCamState cam = StandIns.dashCam().camera("MAIHisiDashCam2");
        cam.guidePending = true;
        cam.parkingWired = true;
        try {
            // This camera is reached by joining its Wi-Fi, not over BLE. The test waits until the
            // enter button is shown and has a click listener before tapping it.
            AppHost host = DashCamSteps.joinCameraWifi("dc-guide-d05@example.com", PASSWORD, "MAIHisiDashCam2");
            host.waitUntil(() -> host.find("enter") != null && host.find("enter").isShown() && host.find("enter").hasOnClickListeners(), Duration.ofSeconds(10));
            host.tap("enter");
            host.waitUntil(() -> host.current() instanceof DeviceGuideActivity, Duration.ofSeconds(5));
            String parking = host.application().getString(R.string.dc_70mai_device_guide_prak_monitor_title);
            // Taps next at most 8 times, stopping as soon as the wired parking step's title shows
            // or the guide closes.
            for (int i = 0; i < 8 && host.current() instanceof DeviceGuideActivity && !parking.contentEquals(host.current().getTitle()); i++) {
                DashCamSteps.tapShown(host, "next");
                host.waitFor(Duration.ofMillis(700));
            }
            // The wired camera's step offers its two choices; Turn on writes the mode and goes on.
            assertTrue(host.current().getTitle() + " " + host.texts(), host.texts().contains(host.application().getString(R.string.dc_guide_park_monitor_use_tip)));
            host.tap("no_next");
            host.waitFor(Duration.ofMillis(700));
            // Turning parking monitoring on writes "1" to Parking_threshold, and the guide moves
            // on to the cigarette-lighter step.
            assertEquals("1", cam.menuValue("Parking_threshold"));
            assertEquals(host.application().getString(R.string.dc_70mai_device_guide_car_cigarett_title), String.valueOf(host.current().getTitle()));
            // The camera angle step plays the live picture; its Next comes on after the countdown, and the guide ends on the live view.
            DashCamSteps.tapShown(host, "next");
            assertEquals(host.application().getString(R.string.dc_70mai_device_guide_camera_angle_check_title), String.valueOf(host.current().getTitle()));
            View next = DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.next);
            // Next stays disabled while the countdown runs, so the test waits up to 8 s for it to
            // come on.
            host.waitUntil(next::isEnabled, Duration.ofSeconds(8));
            assertTrue("Next stays off on the camera angle step", next.isEnabled());
            DashCamSteps.tapShown(host, "next");
            assertEquals(host.application().getString(R.string.dc_70mai_device_guide_complete_title), String.valueOf(host.current().getTitle()));
            DashCamSteps.tapShown(host, "next");
            host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(8));
            assertTrue("left the guide for " + host.current(), host.current() instanceof MainActivity);
        } finally {
            cam.parkingWired = false;
        }
    }

    @Test
    public void skippingTheGuideAlsoTakesTheCameraOutOfGuideMode() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = openGuide("dc-guide-skip@example.com", cam);
        host.tap(host.application().getString(R.string.jump));
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(8));
        assertTrue("expected the live view, got " + host.current(), host.current() instanceof MainActivity);
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("sendreservation"));
        assertFalse("the camera is still in guide mode", cam.guidePending);
    }

    @Test
    public void losingTheCamerasWifiClosesTheGuideAndTheCameraStillWaitsForIt() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = openGuide("dc-guide-wifi@example.com", cam);
        // The phone's connection is switched to a Wi-Fi named "home". The
        // NETWORK_STATE_CHANGED_ACTION broadcast then lets the app notice that it has left the
        // camera's Wi-Fi.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("home");
        shadowOf(home).setBSSID("0c:99:99:99:99:99");
        shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(home);
        android.app.Activity guide = host.current();
        host.application().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        host.waitUntil(guide::isFinishing, Duration.ofSeconds(5));
        // Either finishing or destroyed counts, since the guide may already have been destroyed
        // when the assertion runs.
        assertTrue("the guide stays open off the camera's Wi-Fi", guide.isFinishing() || guide.isDestroyed());
        // guidePending must still be true, because the camera was never told that the guide was
        // finished or skipped.
        assertTrue("the camera left guide mode", cam.guidePending);
    }

    /** From the app's start: a new camera's live view offers the guide, and the user starts it. */
    private static AppHost openGuide(String account, DashCamState cam) throws Exception {
        // guidePending is set before connecting so that the live view offers the guide.
        cam.guidePending = true;
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, ble);
        String start = host.application().getString(R.string.dc_guide_start);
        String lockTip = host.application().getString(R.string.dc_tip_device_lock);
        // Waits for either dialog, since the device-lock tip may show first and hide the guide's
        // dialog until it is closed.
        host.waitUntil(() -> AppHost.dialogWith(start) != null || AppHost.dialogWith(lockTip) != null, Duration.ofSeconds(8));
        // The live view's tips come one after another: the device-lock tip, then the guide's.
        if (AppHost.dialogWith(lockTip) != null) {
            host.tapInDialog(AppHost.dialogWith(lockTip), host.application().getString(R.string.know));
        }
        host.waitUntil(() -> AppHost.dialogWith(start) != null, Duration.ofSeconds(5));
        host.tapInDialog(AppHost.dialogWith(start), start);
        // The test returns only once DeviceGuideActivity is in front, so callers start on its
        // first page.
        host.waitUntil(() -> host.current() instanceof DeviceGuideActivity, Duration.ofSeconds(5));
        assertTrue("expected the guide, got " + host.current(), host.current() instanceof DeviceGuideActivity);
        return host;
    }
}
