package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The bound camera's live view: a snapshot lands on the camera's card. */
@RunWith(RobolectricTestRunner.class)
public class DashCamLiveViewTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-live@example.com", PASSWORD);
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
}
