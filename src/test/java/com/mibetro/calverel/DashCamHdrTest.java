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
 * Its screen standby and video encoding rows: the choice is kept by the camera; its collision row opens its page.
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
        x200.setMenuValue("videoencode", "h264");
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
    public void theStandbyModeAndVideoEncodingChosenAreKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = settings("dc-standby@example.com");
        Activity settings = host.current();
        chooseAndReopen(host, settings, R.string.dc_screen_standby_mode_title, "Standby mode 1", "Standby mode 2", "screenoff_type", "1");
        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        chooseAndReopen(host, settings, R.string.dc_70mai_device1500_guide_videocode_title, "H.264", "H.265", "videoencode", "hevc");
        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        // The collision row's page: the parking monitor's switch and its sensitivity.
        openPage(host, settings, R.string.dc_detect_crash_title, host.application().getString(R.string.dc_sensitivity));
        assertEquals("Low", DashCamSteps.rowValue(host, host.application().getString(R.string.dc_sensitivity)));
    }

    /** The page's choice was "from"; "to" is tapped, kept by the camera under key, and ticked on the reopened page. */
    private static void chooseAndReopen(AppHost host, Activity settings, int title, String from, String to, String key, String value) throws Exception {
        openPage(host, settings, title, to);
        assertTrue(from + " is not the chosen row", chosen(host, from));
        host.tap(to);
        host.waitUntil(() -> value.equals(x200.menuValue(key)), Duration.ofSeconds(5));
        assertEquals(value, x200.menuValue(key));

        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        openPage(host, settings, title, to);
        assertTrue(to + " is not the chosen row", chosen(host, to));
        assertFalse(chosen(host, from));
    }

    @Test
    public void at60FpsTheHdrRowIsRefused() throws Exception {
        x200.setMenuValue("resolution", "1920x1080P60");
        AppHost host = settings("dc-hdr-60fps@example.com");
        Activity settings = host.current();
        String hdr = host.application().getString(R.string.dc_hdr_title);
        host.waitUntil(() -> !DashCamSteps.rowValue(host, hdr).isEmpty(), Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, hdr);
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
