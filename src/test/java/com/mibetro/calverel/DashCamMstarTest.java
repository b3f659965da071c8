package com.mibetro.calverel;

import static org.junit.Assert.assertTrue;

import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The older (Mstar) camera, the D01 (MAICalveRel): bound over Wi-Fi, its live view, settings and card status. */
@RunWith(RobolectricTestRunner.class)
public class DashCamMstarTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCameraIsBoundAndItsLiveViewPlays() throws Exception {
        liveView("dc-mstar-live@example.com");
    }

    /** From the app's start: bind the D01 over Wi-Fi, enter, pass the lock tip; ends on the playing live view. */
    private static AppHost liveView(String account) throws Exception {
        StandIns.start().addAccount(account, PASSWORD);
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        stream.scheduleInfoAtOffset(0, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://" + StandIns.dashCam().host() + "/liveRTSP/av1"), stream);
        AppHost host = DashCamSteps.joinCameraWifi(account, PASSWORD, "MAICalveRel");
        // The enter button takes the tap once the camera has accepted the binding.
        await(host, () -> host.find("enter") != null && host.find("enter").isShown() && host.find("enter").hasOnClickListeners());
        assertTrue(StandIns.dashCam().requestedCommands() + " " + host.texts(), host.find("enter").hasOnClickListeners());
        host.tap("enter");
        String know = host.application().getString(R.string.know);
        await(host, () -> host.current() instanceof MainActivity && DashCamSteps.dialogShows(know));
        host.tapInDialog(know);
        await(host, () -> DashCamSteps.playing(host.current()));
        assertTrue(StandIns.dashCam().requestedCommands() + " " + host.current() + host.texts(), DashCamSteps.playing(host.current()));
        return host;
    }

    /**
     * Waits in real time (up to 30 s) until the condition holds: the older command set goes through
     * the app's Volley queue, whose replies come on the network's time, not the looper's.
     */
    private static void await(AppHost host, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
            host.waitFor(Duration.ofMillis(100));
        }
    }
}
