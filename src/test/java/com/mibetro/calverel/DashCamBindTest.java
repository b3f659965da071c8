package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudStandIn;

/** The dash cam's Wi-Fi binding guide, from the app's start, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBindTest {
    private static final String PASSWORD = "secret123";
    private static long userId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        userId = StandIns.start().addAccount("dc-bind@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void bindingOverWifiOpensTheLiveViewAndListsTheCameraHereAndInTheCloud() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-bind@example.com", PASSWORD, "MAIHisiCalveRel");
        assertTrue(StandIns.dashCam().requestedCommands().containsAll(java.util.Arrays.asList("getbindresult", "login", "getdeviceattr")));

        // Back on the device list, the new camera is reported to the cloud and shown as a card.
        host.back();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        CloudStandIn cloud = StandIns.cloud();
        String did = StandIns.dashCam().camera().did;
        host.waitUntil(() -> host.current() instanceof MainActivity && cloud.dashCam.getDevice(userId, did) != null,
                Duration.ofSeconds(20));
        assertTrue("expected the device list, got " + host.current(), host.current() instanceof MainActivity);
        JSONObject stored = cloud.dashCam.getDevice(userId, did);
        assertNotNull(cloud.getRequestedPaths().toString(), stored);
        assertEquals(16, stored.getIntValue("type"));
        String nick = stored.getString("nickName");
        host.waitUntil(() -> host.texts().contains(nick), Duration.ofSeconds(3));
        assertTrue(nick + " not in " + host.texts(), host.texts().contains(nick));
    }
}
