package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/**
 * The X200's HDR row: HDR is tied to the frame rate, so it opens below 60 fps and is refused at 60.
 * Its screen standby row: the mode chosen is kept by the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DashCamHdrTest {
    private static final String PASSWORD = "secret123";
    private static DashCamState x200;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-hdr@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-hdr-60fps@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-standby@example.com", PASSWORD);
        x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
    }

    @After
    public void resetHost() throws Exception {
        AppHost.reset();
        x200.setMenuValue("resolution", "2560x1440P30");
        x200.setMenuValue("wdr_enable", "1");
        x200.setMenuValue("screenoff_type", "0");
    }

    @Test
    public void hdrTurnedOffIsKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = settings("dc-hdr@example.com");
        Activity settings = host.current();
        openHdr(host, settings);
        assertTrue("On is not the chosen row", chosen(host, "On"));
        host.tap("Off");
        host.waitUntil(() -> "0".equals(x200.menuValue("wdr_enable")), Duration.ofSeconds(5));
        assertEquals("0", x200.menuValue("wdr_enable"));

        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        openHdr(host, settings);
        assertTrue("Off is not the chosen row", chosen(host, "Off"));
        assertFalse(chosen(host, "On"));
    }

    @Test
    public void theStandbyModeChosenIsKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = settings("dc-standby@example.com");
        Activity settings = host.current();
        openPage(host, settings, R.string.dc_screen_standby_mode_title, "Standby mode 2");
        assertTrue("Standby mode 1 is not the chosen row", chosen(host, "Standby mode 1"));
        host.tap("Standby mode 2");
        host.waitUntil(() -> "1".equals(x200.menuValue("screenoff_type")), Duration.ofSeconds(5));
        assertEquals("1", x200.menuValue("screenoff_type"));

        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        openPage(host, settings, R.string.dc_screen_standby_mode_title, "Standby mode 2");
        assertTrue("Standby mode 2 is not the chosen row", chosen(host, "Standby mode 2"));
        assertFalse(chosen(host, "Standby mode 1"));
    }

    @Test
    public void at60FpsTheHdrRowIsRefused() throws Exception {
        x200.setMenuValue("resolution", "1920x1080P60");
        AppHost host = settings("dc-hdr-60fps@example.com");
        Activity settings = host.current();
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_hdr_title));
        String refused = host.application().getString(R.string.hdr_no_use);
        host.waitUntil(() -> refused.equals(AppHost.lastToast()), Duration.ofSeconds(4));
        assertEquals(refused, AppHost.lastToast());
        assertSame(settings, host.current());
    }

    /** From the app's start: the X200 bound over Bluetooth, its live view, then its settings. */
    private static AppHost settings(String account) throws Exception {
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, DashCamSteps.bleCamera(x200));
        DashCamLiveViewTest.openSettings(host);
        return host;
    }

    /** Opens the HDR page from the settings: its rows are the choices On and Off. */
    private static void openHdr(AppHost host, Activity settings) throws Exception {
        openPage(host, settings, R.string.dc_hdr_title, "Off");
    }

    /** Opens the page of the settings' row with this title, once it shows the given choice. */
    private static void openPage(AppHost host, Activity settings, int title, String choice) throws Exception {
        String name = host.application().getString(title);
        // the row takes taps once it shows the camera's value
        host.waitUntil(() -> !DashCamSteps.rowValue(host, name).isEmpty(), Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, name);
        host.waitUntil(() -> host.current() != settings && host.find(choice) != null, Duration.ofSeconds(5));
        assertTrue("expected the page, got " + host.current() + " " + host.texts(),
                host.current() != settings && host.find(choice) != null);
    }

    /** The choice row with this name shows its tick. */
    private static boolean chosen(AppHost host, String name) {
        return ((View) host.find(name).getParent()).findViewById(R.id.selected_iv).getVisibility() == View.VISIBLE;
    }
}
