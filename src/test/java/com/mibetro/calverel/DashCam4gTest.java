package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.calverel.ui.activity.fence.DeviceFenceActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudStandIn;

/** The 4G camera's cloud features from its card on the device list. */
@RunWith(RobolectricTestRunner.class)
public class DashCam4gTest {
    private static final String PASSWORD = "secret123";
    private static final String FENCE_CAM = "0c:11:22:33:4f:01";

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("dc-fence@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-fence@example.com", FENCE_CAM, "Fence cam");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aFenceIsCreatedEditedSwitchedOffAndDeleted() {
        AppHost host = DashCamSteps.open4gCard("dc-fence@example.com", PASSWORD, R.string.dc_4g_card_fence);
        CloudStandIn cloud = StandIns.cloud();
        DashCamSteps.tapCard(host, R.string.dc_4g_card_fence);
        host.waitUntil(() -> host.current() instanceof DeviceFenceActivity && host.find("create_tv") != null
                && host.find("create_tv").isShown(), Duration.ofSeconds(5));
        DashCamSteps.tapShown(host, "create_tv");
        host.waitFor(Duration.ofSeconds(1));

        // Saving before a point is picked sends nothing.
        DashCamSteps.tapShown(host, "title_bar_next");
        assertFalse(cloud.getRequestedPaths().contains("/fenceApi/createFence"));

        touchMap(host);
        host.waitFor(Duration.ofSeconds(1));
        DashCamSteps.tapShown(host, "title_bar_next");
        host.waitUntil(() -> host.find("edit_tv") != null && host.find("edit_tv").isShown(), Duration.ofSeconds(5));
        JSONObject fence = fence(FENCE_CAM);
        assertNotNull(cloud.getRequestedPaths().toString(), fence);
        assertEquals(1, fence.getIntValue("radius"));
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_el_fence_edit_text1, 1)));

        DashCamSteps.tapShown(host, "edit_tv");
        host.waitFor(Duration.ofSeconds(1));
        DashCamSteps.tapShown(host, "up");
        DashCamSteps.tapShown(host, "title_bar_next");
        host.waitUntil(() -> host.find("edit_tv") != null && host.find("edit_tv").isShown(), Duration.ofSeconds(5));
        assertEquals(2, fence(FENCE_CAM).getIntValue("radius"));

        host.tap(host.application().getString(R.string.dc_action_close));
        host.waitFor(Duration.ofSeconds(1));
        assertFalse(fence(FENCE_CAM).getBooleanValue("status"));
        assertTrue(host.texts().contains(host.application().getString(R.string.dc_el_fence_close)));

        DashCamSteps.tapShown(host, "delete_tv");
        DashCamSteps.tapInDialog(host.application().getString(R.string.confirm));
        host.waitUntil(() -> host.find("create_tv").isShown(), Duration.ofSeconds(5));
        assertNull(fence(FENCE_CAM));
    }

    private static JSONObject fence(String deviceId) {
        return StandIns.cloud().dashCam.getFence(deviceId);
    }

    /** A finger taps the map a little north-east of its centre. */
    private static void touchMap(AppHost host) {
        View map = DashCamSteps.find(host.current().getWindow().getDecorView(), com.mapbox.mapboxsdk.maps.MapView.class);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + map.getWidth() * 0.6f;
        float y = at[1] + map.getHeight() * 0.4f;
        long now = SystemClock.uptimeMillis();
        View root = host.current().getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
