/*
 * Checks what happens when the camera refuses a binding. The Wi-Fi guide must stay on BindActivity
 * showing the refusal text, the camera must have received login, and the cloud must hold no device
 * for the account. The refusal flag lives on the shared camera state, and resetHost clears it so
 * later tests bind normally.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.calverel.ui.activity.bind.BindActivity;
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

/** A binding the camera refuses: the guide says so and no camera is added to the account. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBindRefusedTest {
    private static final String PASSWORD = "secret123";
    private static long userId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The user id is kept to ask the cloud for this account's devices at the end.
        userId = StandIns.start().addAccount("dc-refused@example.com", PASSWORD);
    }

    @After
    public void resetHost() throws Exception {
        StandIns.dashCam().camera("MAIHisiCalveRel").bindRefused = false;
        AppHost.reset();
    }

    @Test
    public void aRefusedBindingShowsTheRefusalAndAddsNoDevice() throws Exception {
        DashCamState cam = StandIns.dashCam().select("MAIHisiCalveRel");
        cam.bindRefused = true;
        // joinCameraWifi only brings the phone onto the camera's guide; no success is awaited,
        // since the refusal is the expected outcome.
        AppHost host = DashCamSteps.joinCameraWifi("dc-refused@example.com", PASSWORD, "MAIHisiCalveRel");
        String denied = host.application().getString(R.string.dc_guide_bind_auth_deny);
        host.waitUntil(() -> host.texts().contains(denied), Duration.ofSeconds(10));
        assertTrue("expected the refusal, got " + host.current() + " " + host.texts(),
                host.current() instanceof BindActivity && host.texts().contains(denied));
        assertTrue(StandIns.dashCam().requestedCommands().contains("login"));

        // The pause gives any late device report time to reach the cloud before its absence is
        // asserted.
        host.waitFor(Duration.ofSeconds(1));
        assertNull(StandIns.cloud().dashCam.getDevice(userId, cam.did));
    }
}
