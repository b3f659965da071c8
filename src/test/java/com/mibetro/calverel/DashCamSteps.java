package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleScanResultActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.ble.BlePeripheral;
import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

/** Steps the dash-cam tests share: log in and bind the stand-in camera over Wi-Fi up to its live view. */
public final class DashCamSteps {
    /** The phone's Wi-Fi BSSID while on the camera's hotspot. */
    public static final String BSSID = "0c:11:22:33:5e:01";
    private static int bleCameras;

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
        decodeLiveStream();
        AppHost host = SignIn.startLoggedIn(account, password);
        grantBluetooth(host);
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

    /** The live view's settings action, then the menu as the camera reports it. */
    static void openSettings(AppHost host) {
        // The settings button takes taps once the live view has the camera's state.
        host.waitUntil(() -> host.find("title_bar_more").isEnabled(), Duration.ofSeconds(8));
        host.tap("title_bar_more");
        String audio = host.application().getString(R.string.dc_audio_title);
        host.waitUntil(() -> host.current() instanceof DeviceSettingActivity && !rowValue(host, audio).isEmpty(),
                Duration.ofSeconds(8));
        assertTrue("expected the settings, got " + host.current(), host.current() instanceof DeviceSettingActivity);
    }

    /** The value shown on the settings row with this title. */
    static String rowValue(AppHost host, String title) {
        View name = rowName(host, title);
        return name == null ? "" : ((TextView) ((View) name.getParent()).findViewById(R.id.value)).getText().toString();
    }

    /** Taps the settings row with this title. */
    static void tapRow(AppHost host, String title) {
        View row = rowName(host, title);
        if (row == null) {
            throw new IllegalArgumentException("no row \"" + title + "\" on " + host.current());
        }
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.waitFor(Duration.ofMillis(300));
    }

    /** A row's title view (not the screen's title of the same text); the list scrolls to it. */
    private static View rowName(AppHost host, String title) {
        View name = findText(host.current().getWindow().getDecorView(), title, R.id.name);
        return name != null ? name : host.find(title);
    }

    /** Picks an option of a settings row: the camera keeps its value and the row shows the option. */
    static void choose(AppHost host, String row, String option, String field, String value) throws Exception {
        DashCamState cam = StandIns.dashCam().camera();
        tapRow(host, row);
        host.tapInDialog(option);
        host.waitUntil(() -> value.equals(cam.menuValue(field)), Duration.ofSeconds(5));
        assertEquals(value, cam.menuValue(field));
        assertEquals(option, rowValue(host, row));
    }

    /** Puts a bound 4G camera (SIM plug-in active, last seen at lat/lng) on the account in the cloud. */
    static String seed4gCamera(String account, String deviceId, String nickName) {
        return seed4gCamera(account, deviceId, nickName, 42, 42001);
    }

    static String seed4gCamera(String account, String deviceId, String nickName, int type, int module) {
        return seed4gCamera(account, deviceId, nickName, type, module, true);
    }

    private static String seed4gCamera(String account, String deviceId, String nickName, int type, int module, boolean activated) {
        com.alibaba.fastjson.JSONObject cam = new com.alibaba.fastjson.JSONObject(true);
        cam.put("deviceId", deviceId);
        cam.put("type", type);
        cam.put("module", module);
        cam.put("nickName", nickName);
        cam.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice(account, cam);
        if (activated) {
            StandIns.cloud().dashCam4g.activateSimPlugin(deviceId, "SIM" + deviceId.replace(":", ""), "860000000000001");
        }
        return deviceId;
    }

    /**
     * A 4G camera seeded as seed4gCamera that was bound over Bluetooth: its Bluetooth side is on near
     * the phone, knows the account and reports the plug-in and SIM the cloud has.
     */
    static DashCamBleStandIn seed4gBleCamera(String account, String deviceId, String nickName, boolean activated) throws Exception {
        seed4gCamera(account, deviceId, nickName, 42, 42001, activated);
        DashCamBleStandIn ble = new DashCamBleStandIn(StandIns.dashCam().camera("Mai2510HisiDashCam"),
                String.format("C4:7C:8D:4F:%s:%02X", deviceId.substring(deviceId.length() - 2), ++bleCameras), 69001000);
        com.alibaba.fastjson.JSONObject cam = StandIns.cloud().getOfflineDevices(account).get(deviceId);
        cam.put("btMac", ble.address());
        cam.put("btAesKey", ble.bleKey);
        cam.put("wifiMac", ble.wifiMac);
        ble.bindTo(cam.getLongValue("userId"));
        ble.calverelDid = deviceId;
        ble.wwanDid = "SIM" + deviceId.replace(":", "");
        ble.imei = "860000000000001";
        ble.iccid = "89860000000000000001";
        ble.imsi = "460000000000001";
        StandIns.cloud().dashCam4g.addMadePlugin(ble.wwanDid, ble.imei, ble.imsi);
        BlePeripheral.bluetoothOn();
        ble.powerOn();
        return ble;
    }

    /** The phone lets the app use Bluetooth. */
    static void grantBluetooth(AppHost host) {
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** From the app's start: log in and wait on the device tab until the 4G camera's card grid shows this card. */
    static AppHost open4gCard(String account, String password, int cardLabel) {
        AppHost host = SignIn.startLoggedIn(account, password);
        host.tap(host.application().getString(R.string.main_tab_device_name));
        host.waitUntil(() -> card(host, cardLabel) != null, Duration.ofSeconds(12));
        assertTrue(host.texts().toString(), card(host, cardLabel) != null);
        return host;
    }

    /** Taps the icon of the card with this label on the camera's card grid (the icon takes the tap). */
    static void tapCard(AppHost host, int cardLabel) {
        ((View) card(host, cardLabel).getParent()).findViewById(com.mibetro.calverel.R.id.icon).performClick();
        host.waitFor(Duration.ofMillis(500));
    }

    /** The card's label on the grid, scrolling the grid to it as a finger would; null when it has none. */
    private static View card(AppHost host, int cardLabel) {
        View grid = shown(host.current().getWindow().getDecorView(), com.mibetro.calverel.R.id.recycleView);
        if (!(grid instanceof androidx.recyclerview.widget.RecyclerView)) {
            return null;
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) grid;
        String label = host.application().getString(cardLabel);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.idle(Duration.ofMillis(20));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View found = findText(list, label, View.NO_ID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown view with this id name (screens stacked in one activity repeat their ids). */
    static void tapShown(AppHost host, String idName) {
        View view = shown(host.current().getWindow().getDecorView(),
                host.application().getResources().getIdentifier(idName, "id", host.application().getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no shown view \"" + idName + "\" on " + host.current());
        }
        view.performClick();
        host.waitFor(Duration.ofMillis(500));
    }

    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Bluetooth side of a camera that pairs over BLE, made known to the cloud as the factory registers it. */
    public static DashCamBleStandIn bleCamera(DashCamState cam) {
        // A new address each time: Robolectric's scanner keeps the devices of earlier tests.
        DashCamBleStandIn ble = new DashCamBleStandIn(cam, String.format("C4:7C:8D:%s:%s:%02X", cam.did.substring(cam.did.length() - 4,
                cam.did.length() - 2), cam.did.substring(cam.did.length() - 2), ++bleCameras), cam.deviceModule * 1000);
        StandIns.cloud().dashCam.addMadeDevice(cam.did, cam.deviceType, cam.deviceModule, ble.channel, ble.address(), ble.wifiMac, ble.secret, ble.bleKey, cam.publicKeyBase64());
        return ble;
    }

    /** From the app's start: log in, add the camera through its category's Bluetooth guide, end when the camera has answered. */
    static AppHost bindOverBle(String account, String password, DashCamBleStandIn ble) throws Exception {
        AppHost host = SignIn.startLoggedIn(account, password);
        grantBluetooth(host);
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        BlePeripheral.bluetoothOn();
        host.tap(host.application().getString(R.string.main_tab_device_name));
        host.tap("iv_nav_add_device");
        host.tap(host.application().getString(com.mibetro.calverel.R.string.dc_category_ptz));
        ble.powerOn();
        host.tap("next");
        host.waitUntil(() -> host.current() instanceof BleScanResultActivity, Duration.ofSeconds(15));
        host.tap(ble.name());
        host.waitUntil(ble::decided, Duration.ofSeconds(10));
        return host;
    }

    /**
     * The phone's decoder plays the camera's live stream. Its first frame shows 1 ms in:
     * ShadowMediaPlayer fires only events after the position it starts from, never one at 0.
     */
    public static void decodeLiveStream() {
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        stream.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HisiCommands.getMediaUrl()), stream);
        // The older (Mstar) cameras' stream, at the address their getrtspav names.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://" + System.getProperty(standin.dashcam.DashCamStandIn.HOST_PROPERTY)
                + "/liveRTSP/av1"), stream);
    }

    /**
     * From the app's start: bind the camera over Bluetooth, join its Wi-Fi and open it from the
     * device list; ends on its live view.
     */
    static AppHost liveViewOverBle(String account, String password, DashCamBleStandIn ble) throws Exception {
        StandIns.dashCam().select(ble.camera.plugin);
        decodeLiveStream();
        return enterLiveView(bindOverBle(account, password, ble), ble, false);
    }

    /**
     * From the app's start: a camera that pairs over Bluetooth, in a category without a Bluetooth
     * guide (the 2510 is a screen camera): its Wi-Fi guide sees the camera's Wi-Fi and hands on to
     * the plug-in's Bluetooth guide; bound, joined and opened, it ends on the live view.
     */
    static AppHost liveViewOverWifiGuide(String account, String password, DashCamBleStandIn ble) throws Exception {
        AppHost host = joinCameraWifi(account, password, ble.camera.plugin);
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.bind.BleStepOneActivity, Duration.ofSeconds(5));
        BlePeripheral.bluetoothOn();
        ble.powerOn();
        host.tap("next");
        host.waitUntil(() -> host.current() instanceof BleScanResultActivity, Duration.ofSeconds(15));
        host.tap(ble.name());
        host.waitUntil(ble::decided, Duration.ofSeconds(10));
        return enterLiveView(host, ble, true);
    }

    /**
     * After a Bluetooth binding: enter the device, join the camera's Wi-Fi, leave the Wi-Fi guide the
     * user started with if it is still open, and open the camera from the list; ends on its live view.
     */
    private static AppHost enterLiveView(AppHost host, DashCamBleStandIn ble, boolean leaveWifiGuide) throws Exception {
        host.waitUntil(() -> host.find("enter").isShown(), Duration.ofSeconds(5));
        host.tap("enter");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ble.camera.wifiSsid);
        shadowOf(info).setBSSID(ble.wifiMac);
        shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(info);
        if (leaveWifiGuide) {
            host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.bind.StepOneActivity, Duration.ofSeconds(3));
            host.back();
        }
        host.waitUntil(() -> host.find("device_connect") != null, Duration.ofSeconds(8));
        assertTrue(host.current() + " " + host.texts(), host.find("device_connect") != null);
        host.touch(host.find("device_connect"));
        host.waitUntil(() -> host.current() instanceof MainActivity && playing(host.current()), Duration.ofSeconds(20));
        assertTrue("expected the live view, got " + host.current(), host.current() instanceof MainActivity);
        assertTrue("the live stream does not play " + StandIns.dashCam().requestedCommands(), playing(host.current()));
        return host;
    }

    /** The user closes the live view's tips, one after another (back closes each), before leaving it. */
    static void closeTips(AppHost host) {
        for (int i = 0; i < 5 && !host.windowsOnTop().isEmpty(); i++) {
            host.back();
        }
    }

    /** The dialog on top shows this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text, View.NO_ID) != null;
    }

    /** A shown text view with this text (and this id, unless NO_ID). */
    static View findText(View view, String text, int id) {
        if (view instanceof android.widget.TextView && view.isShown() && (id == View.NO_ID || view.getId() == id)
                && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, id);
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
