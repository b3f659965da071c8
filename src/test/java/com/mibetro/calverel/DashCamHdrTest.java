package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The X200's HDR row: HDR is tied to the frame rate, so it opens below 60 fps and is refused at 60. */
@RunWith(RobolectricTestRunner.class)
public class DashCamHdrTest {
    private static final String PASSWORD = "secret123";
    private static DashCamState x200;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-hdr@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-hdr-60fps@example.com", PASSWORD);
        x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
    }

    @After
    public void resetHost() throws Exception {
        AppHost.reset();
        cam().setMenuValue("resolution", "2560x1440P30");
        cam().setMenuValue("wdr_enable", "1");
    }

    @Test
    public void hdrTurnedOffIsKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = settings("dc-hdr@example.com");
        Activity settings = host.current();
        openHdr(host, settings);
        assertEquals(R.mipmap.ic_switch_open, switchImage(host));
        View row = hdrSwitch(host);
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.waitUntil(() -> "0".equals(cam().menuValue("wdr_enable")), Duration.ofSeconds(5));
        assertEquals("0", cam().menuValue("wdr_enable"));

        host.back();
        host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(3));
        openHdr(host, settings);
        assertEquals(R.mipmap.ic_switch_close, switchImage(host));
    }

    @Test
    public void at60FpsTheHdrRowIsRefused() throws Exception {
        cam().setMenuValue("resolution", "1920x1080P60");
        AppHost host = settings("dc-hdr-60fps@example.com");
        Activity settings = host.current();
        pressRow(host, host.application().getString(R.string.dc_hdr_title));
        String refused = host.application().getString(R.string.hdr_no_use);
        host.waitUntil(() -> refused.equals(AppHost.lastToast()), Duration.ofSeconds(4));
        assertEquals(refused, AppHost.lastToast());
        assertSame(settings, host.current());
    }

    private static DashCamState cam() {
        return x200;
    }

    /** From the app's start: the X200 bound over Bluetooth, its live view, then its settings. */
    private static AppHost settings(String account) throws Exception {
        AppHost host = DashCamSteps.liveViewOverBle(account, PASSWORD, DashCamSteps.bleCamera(cam()));
        DashCamLiveViewTest.openSettings(host);
        return host;
    }

    private static void openHdr(AppHost host, Activity settings) throws Exception {
        pressRow(host, host.application().getString(R.string.dc_hdr_title));
        host.waitUntil(() -> host.current() != settings && hdrSwitch(host) != null, Duration.ofSeconds(5));
        assertTrue("expected the HDR page, got " + host.current(), host.current() != settings && hdrSwitch(host) != null);
    }

    /** Presses a settings row: in these rows the press is taken by the row's own button (setting_ll). */
    private static void pressRow(AppHost host, String title) {
        ((View) host.find(title).getParent()).findViewById(R.id.setting_ll).performClick();
        host.waitFor(Duration.ofMillis(500));
    }

    /** The page's switch: the first shown switch image that has its state drawn. */
    private static ImageView hdrSwitch(AppHost host) {
        return drawnSwitch(host.current().getWindow().getDecorView());
    }

    private static ImageView drawnSwitch(View view) {
        if (view.getId() == R.id.btn_switch && view.isShown() && ((ImageView) view).getDrawable() != null) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageView found = drawnSwitch(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int switchImage(AppHost host) {
        return shadowOf(hdrSwitch(host).getDrawable()).getCreatedFromResId();
    }
}
