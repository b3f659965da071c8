package com.mibetro.calverel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The dash cam's Wi-Fi binding guide, from the app's start, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBindTest {
    private static final String ACCOUNT = "dashcam@example.com";
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void bindingOverWifiListsTheCameraHereAndInTheCloud() throws Exception {
        DashCamState cam = StandIns.dashCam().select("MAIHisiCalveRel");
        AppHost host = SignIn.startLoggedIn(ACCOUNT, PASSWORD);
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(host.application().getSystemService(android.location.LocationManager.class)).setLocationEnabled(true);
        host.tap("Devices");
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.dc_category_screen));
        System.out.println("after tile: " + host.current() + " " + host.texts());
        host.tap("next");
        System.out.println("after next: " + host.current() + " " + host.texts());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + d + " " + d.isShowing() + " " + texts(d.getWindow().getDecorView()));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The phone joins the camera's Wi-Fi while the guide sends the user to the settings.
        WifiManager wifi = host.application().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.wifiSsid);
        shadowOf(info).setBSSID("0c:11:22:33:5e:01");
        shadowOf(wifi).setConnectionInfo(info);
        AppHost.idle(Duration.ofMillis(300));
        host.visitSystemScreen();
        System.out.println("after confirm: " + host.current() + " " + host.texts());
        host.waitUntil(() -> !(host.current() instanceof com.mibetro.calverel.ui.activity.bind.CategoryGuideAcivity), Duration.ofSeconds(6));
        System.out.println("after check: " + host.current() + " " + host.texts());
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.MainActivity, Duration.ofSeconds(15));
        System.out.println("after bind: " + host.current() + " " + host.texts());
        System.out.println("cam commands: " + StandIns.dashCam().requestedCommands());
        System.out.println("cloud: " + StandIns.cloud().getRequestedPaths());
        // Bound: the camera's live view is open, the camera gave out its key, the cloud has the device.
        assertTrue("expected the live view, got " + host.current(), host.current() instanceof com.mibetro.calverel.ui.activity.MainActivity);
        assertTrue(StandIns.dashCam().requestedCommands().containsAll(java.util.Arrays.asList("getbindresult", "login", "getdeviceattr")));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/offlineDeviceApi/V2/addUpdateDevice"));
    }

    private static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + ";";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
