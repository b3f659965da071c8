package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.CameraAngleCheckActivity;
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

/**
 * The PTZ camera's lens (X200, paired over Bluetooth), from its live view's settings: turned and
 * kept as its boot position, refusing to turn past its end, and turned in the camera angle check
 * that switching ADAS on asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DashCamPtzTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-ptz-boot@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-ptz-end@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-angle-check@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theLensHeldToItsEndIsKeptAsTheBootPositionAndTheReopenedPageStartsThere() throws Exception {
        AppHost host = liveView("dc-ptz-boot@example.com", 90);
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        openBootPosition(host);
        // Held, the lens turns (25 degrees a second) until its end; let go, it stops there.
        press(host, button(host, R.id.ivRight), Duration.ofSeconds(7));
        host.waitUntil(() -> cam.ptzAngle == cam.ptzAngleMax, Duration.ofSeconds(3));
        assertEquals(cam.ptzAngleMax, cam.ptzAngle);
        host.tap("tvChange");
        host.waitUntil(() -> !(host.current() instanceof PTZSettingActivity), Duration.ofSeconds(5));
        assertEquals(String.valueOf(cam.ptzAngleMax), cam.menuValue("motor_boot_position"));

        openBootPosition(host);
        assertFalse("the lens is at its end: no further turn that way", button(host, R.id.ivRight).isEnabled());
        assertTrue(button(host, R.id.ivLeft).isEnabled());
    }

    @Test
    public void theLensAtItsEndRefusesToTurnFurtherAndThePageSaysSo() throws Exception {
        AppHost host = liveView("dc-ptz-end@example.com", 5);
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        openBootPosition(host);
        String refused = host.application().getString(R.string.dc_ptz_not_turn);

        press(host, button(host, R.id.ivLeft), Duration.ofMillis(50));
        host.waitUntil(() -> refused.equals(AppHost.lastToast()), Duration.ofSeconds(4));
        assertEquals(0, cam.ptzAngle);
        assertEquals(refused, AppHost.lastToast());
        assertFalse(button(host, R.id.ivLeft).isEnabled());
    }

    @Test
    public void switchingAdasOnRunsTheCameraAngleCheckAndTheLensKeepsTheCheckedAngle() throws Exception {
        AppHost host = liveView("dc-angle-check@example.com", 90);
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_adas_title));
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_adas_switch));
        host.tapInDialog(host.application().getString(R.string.dc_setting_adas_camera_lens_calibration_start_correct));
        host.waitUntil(() -> host.current() instanceof CameraAngleCheckActivity, Duration.ofSeconds(5));
        assertTrue("expected the angle check, got " + host.current(), host.current() instanceof CameraAngleCheckActivity);

        // Step one: how the camera should look at the road, the live picture with its line; next,
        // the lens is turned until the line sits right.
        String guide = host.application().getString(R.string.dc_adas_vertical_angle_title);
        host.tapInDialog(AppHost.dialogWith(guide), host.application().getString(R.string.know));
        host.waitUntil(() -> host.find("next").isEnabled(), Duration.ofSeconds(3));
        host.tap("next");
        host.waitUntil(() -> DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.ivLeft) != null, Duration.ofSeconds(3));
        press(host, button(host, R.id.ivLeft), Duration.ofMillis(50));
        host.waitUntil(() -> cam.ptzAngle == 85, Duration.ofSeconds(3));
        host.tap(host.application().getString(R.string.dc_adas_angle_finish));
        String tip = host.application().getString(R.string.dc_adas_angle_tip);
        host.waitUntil(() -> AppHost.dialogWith(tip) != null, Duration.ofSeconds(5));
        assertEquals("85", cam.menuValue("motor_boot_position"));
        host.tapInDialog(AppHost.dialogWith(tip), host.application().getString(R.string.know));

        // Back on the ADAS page, the check done, the camera's ADAS is on.
        host.waitUntil(() -> "1".equals(cam.menuValue("adas_on")), Duration.ofSeconds(5));
        assertTrue(host.current() instanceof CommonRedesignSettingActivity);
        assertEquals("1", cam.menuValue("adas_on"));
    }

    /** The X200 bound over Bluetooth, on its live view's settings; its lens at this angle, ADAS off. */
    private static AppHost liveView(String account, int lensAngle) throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        cam.ptzAngle = lensAngle;
        cam.setMenuValue("adas_on", "0");
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, ble);
        DashCamLiveViewTest.openSettings(host);
        return host;
    }

    /** The settings' boot position row opens the page that turns the lens, once it has read the lens's angle. */
    private static void openBootPosition(AppHost host) throws Exception {
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_ptz_adjust_boot_position));
        host.waitUntil(() -> host.current() instanceof PTZSettingActivity, Duration.ofSeconds(5));
        assertTrue("expected the PTZ page, got " + host.current(), host.current() instanceof PTZSettingActivity);
        host.waitFor(Duration.ofSeconds(1));
    }

    /** The shown turn button (left or right) under the preview. */
    private static View button(AppHost host, int id) {
        return DashCamSteps.shown(host.current().getWindow().getDecorView(), id);
    }

    /** A finger on the button for this long: a tap, or held. */
    private static void press(AppHost host, View button, Duration hold) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(hold);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.waitFor(Duration.ofMillis(800));
    }
}
