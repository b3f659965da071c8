package com.mibetro.calverel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.dashcam.DashCamState;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

/** Steps the dash-cam tests share: log in and bind the stand-in camera over Wi-Fi up to its live view. */
public final class DashCamSteps {
    /** The phone's Wi-Fi BSSID while on the camera's hotspot. */
    static final String BSSID = "0c:11:22:33:5e:01";

    private DashCamSteps() {
    }

    /** From the app's start: log in, add a dash cam through the Wi-Fi guide, end on its live view. */
    static AppHost bindOverWifi(String account, String password, String plugin) throws Exception {
        AppHost host = joinCameraWifi(account, password, plugin);
        host.waitUntil(() -> host.current() instanceof MainActivity && playing(host.current()), Duration.ofSeconds(20));
        assertTrue("expected the live view, got " + host.current(), host.current() instanceof MainActivity);
        assertTrue("the live stream does not play", playing(host.current()));
        return host;
    }

    /** From the app's start: log in, open the Wi-Fi guide and join the camera's Wi-Fi; the app then binds. */
    static AppHost joinCameraWifi(String account, String password, String plugin) throws Exception {
        DashCamState cam = StandIns.dashCam().select(plugin);
        // The phone's decoder plays the camera's live stream.
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        stream.scheduleInfoAtOffset(0, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HisiCommands.getMediaUrl()), stream);
        AppHost host = SignIn.startLoggedIn(account, password);
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        host.tap(host.application().getString(R.string.main_tab_device_name));
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(R.string.dc_category_screen));
        host.tap("next");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The user joins the camera's Wi-Fi in the system settings the guide opened, and comes back.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(cam.wifiSsid);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(info);
        AppHost.idle(Duration.ofMillis(300));
        host.visitSystemScreen();
        return host;
    }

    /** Taps the row or button with this text in the dialog on top. */
    public static void tapInDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.idle(Duration.ofMillis(200));
        View view = findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException("no \"" + text + "\" in the dialog");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle(Duration.ofMillis(300));
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The live view's player is playing the camera's stream. */
    static boolean playing(Activity activity) {
        IjkVideoView player = find(activity.getWindow().getDecorView(), IjkVideoView.class);
        return player != null && player.isPlaying();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
