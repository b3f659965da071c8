package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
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

/** The camera's settings: one setting changed on the camera and read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class DashCamSettingsTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-set@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void turningTheMicrophoneOffIsKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-set@example.com", PASSWORD, "MAIHisiCalveRel");
        DashCamState cam = StandIns.dashCam().camera();
        String audio = host.application().getString(R.string.dc_audio_title);
        assertEquals("0", cam.menuValue("audioin_mute"));

        openSettings(host);
        assertEquals("On", rowValue(host, audio));
        host.tap(audio);
        DashCamSteps.tapInDialog("Off");
        host.waitUntil(() -> "1".equals(cam.menuValue("audioin_mute")), Duration.ofSeconds(5));
        assertEquals("1", cam.menuValue("audioin_mute"));
        assertEquals("Off", rowValue(host, audio));

        host.back();
        openSettings(host);
        assertEquals("Off", rowValue(host, audio));
    }

    /** The live view's settings action, then the menu as the camera reports it. */
    private static void openSettings(AppHost host) throws Exception {
        host.tap("title_bar_more");
        String audio = host.application().getString(R.string.dc_audio_title);
        host.waitUntil(() -> host.current() instanceof DeviceSettingActivity && !rowValue(host, audio).isEmpty(),
                Duration.ofSeconds(8));
        assertTrue("expected the settings, got " + host.current(), host.current() instanceof DeviceSettingActivity);
    }

    /** The value shown on the settings row with this title. */
    private static String rowValue(AppHost host, String title) {
        View name = host.find(title);
        return name == null ? "" : ((TextView) ((View) name.getParent()).findViewById(R.id.value)).getText().toString();
    }
}
