/*
 * Chooses how the phone gets onto a device's Wi-Fi and which screen opens once it is on. The
 * static starters build a WifiConnectParam and launch this screen, except that startWifiConnect
 * sends the user to the bind step-one flow when there is neither a BLE route nor saved Wi-Fi
 * credentials. onCreate restores the param, then shows the fail page, dispatches at once if the
 * phone is already on the device's BSSID, or shows the connect fragment. Retries run through the
 * handler: showConnectError posts MSG_AUTO_CONNECT, onHandleMessage calls
 * checkPermissionsAndConnect, and a failed check calls showConnectError again, which posts the
 * next retry. openWifi is a separate Rx helper that asks a BLE-linked device to switch its Wi-Fi
 * on.
 */
package com.mibetro.calverel.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.calverel.ui.fragment.WifiConnectFailFragment;
import com.mibetro.calverel.ui.fragment.WifiConnectFragment;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.fragmentation.FragmentHelper;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Gets the phone onto the calverel's Wi-Fi. When the connection succeeds, it forwards to the screen
 * chosen by the connect param type. While the fail page is shown for an auto-connect flow, it
 * re-checks the connection every 3 seconds.
 */
public class WifiConnectActivity extends BaseDeviceActivity {

    private static final String TAG = "WifiConnectActivity";
    /**
     * Key for the WifiConnectParam in both the launch intent and the saved instance state, so
     * onCreate can read it from either source.
     */
    public static final String EXTRA_WIFI_CONNECT_PARAM = "wifi_connect_param";
    /**
     * Handler message that triggers one re-check; showConnectError and onResume post it 3000 ms
     * ahead, and onPause and handleBackPressed remove it.
     */
    private static final int MSG_AUTO_CONNECT = 1;
    /**
     * Null when the screen is launched through startForDevice; onCreate then goes straight to the
     * fail page, and handleAutoConnect does nothing.
     */
    private WifiConnectParam connectParam;
    /**
     * Set when the fail page is shown for an auto-connect param and cleared only by
     * handleBackPressed; it is saved across recreation so onResume can restart the polling.
     */
    private boolean waitingResult;

    /**
     * Start wifi connect
     */
    public static void startWifiConnect(Context context, int type, String data, String deviceId, Bundle extraBundle) {
        // The BLE and saved-Wi-Fi check below runs before anything is launched;
        // startWithoutAutoConnect and startForDevice skip it.
        WifiConnectParam wifiConnectParam = new WifiConnectParam(type, data, deviceId, extraBundle);
        DeviceDatabase database = DeviceDatabase.getInstance(context);
        DBDevice dbDevice = database.getDevice(deviceId);
        // Both routes missing, e.g. a BLE model with Bluetooth off and no stored SSID or password:
        // background checks stop, a back-to-app broadcast goes out, and step one opens with the
        // param, with a null plugin name when no plugin matches the id.
        if (!supportsBleConnect(context, deviceId, dbDevice) && !hasSavedWifi(context, deviceId)) {
            BackgroundCheckManager.getInstance(context).stop();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.midr.cardvr.backto.app"));
            IPlatformPlugin plugin = CalveRelUtils.getPluginById(context, deviceId);
            StepOneActivity.startWithWifiParam(context, plugin != null ? plugin.getPlugin() : null, wifiConnectParam);
            return;
        }

        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True only when a device info row exists and both its password and SSID are non-null; empty
     * strings still count.
     */
    private static boolean hasSavedWifi(Context context, String deviceId) {
        DBDeviceInfo findDeviceInfo = DeviceDatabase.getInstance(context).findDeviceInfo(deviceId);
        return findDeviceInfo != null && findDeviceInfo.getWifiPwd() != null && findDeviceInfo.getSsid() != null;
    }

    /**
     * Every condition must hold: the model found by type and module supports BLE, the device has
     * no sub-devices, the phone has the BLE feature, the adapter is on, and Bluetooth connect
     * permission is granted.
     */
    private static boolean supportsBleConnect(Context context, String deviceId, DBDevice dbDevice) {
        CalveRel thisdashcam = CalveRelManager.getInstance(context).findByTypeAndModule(dbDevice.getType(), dbDevice.getModule());
        return thisdashcam != null && thisdashcam.supportBLE()
                && !DeviceDatabase.getInstance(context).hasSubDevices(deviceId)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter().isEnabled() && CalveRelUtils.hasBluetoothConnectPermission();
    }


    /**
     * Same launch as startWifiConnect, but the param is built with an extra false argument and the
     * BLE/saved-Wi-Fi routing check is skipped.
     */
    public static void startWithoutAutoConnect(Context context, int type, String data, String deviceId, Bundle extraBundle) {
        WifiConnectParam wifiConnectParam = new WifiConnectParam(type, data, deviceId, extraBundle, false);
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Launches without a param extra, so onCreate shows the fail page, and goToStepOne later
     * builds a default param.
     */
    public static void startForDevice(Context context, String deviceId) {
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onHandleMessage(Message msg) {
        // super runs first so the base class still handles its own messages.
        super.onHandleMessage(msg);
        if (msg.what == MSG_AUTO_CONNECT) {
            checkPermissionsAndConnect();
        }
    }

    /**
     * Success needs Wi-Fi enabled, a Wi-Fi network, and a connection to the BSSID equal to the
     * device key; any miss calls showConnectError, which posts the next 3 s check during
     * auto-connect and so keeps the loop going.
     */
    public void checkPermissionsAndConnect() {
        if (WifiNetworkUtils.isWifiEnabled(this) && WifiNetworkUtils.hasWifiNetwork(this)
                && WifiNetworkUtils.isConnectedToBssid(this, getDeviceKey())) {
            handleAutoConnect();
        } else {
            showConnectError();
        }
    }

    /**
     * notifyObserverStop runs before step one opens; this screen is not finished here.
     */
    public void goToStepOne() {
        notifyObserverStop();
        // Fallback param when none was passed: type 0, the device key as data, this device's id,
        // and no extra bundle.
        if (connectParam == null) {
            connectParam = new WifiConnectParam(0, getDeviceKey(), getDeviceIdOfDevice(), null);
        }
        StepOneActivity.startWithWifiParam(this, getPluginName(), connectParam);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getDeviceDisplayName());
        // Saved state wins over the intent; waitingResult is restored only from saved state, so a
        // fresh launch starts with false.
        if (savedInstanceState != null) {
            connectParam = savedInstanceState.getParcelable(EXTRA_WIFI_CONNECT_PARAM);
            waitingResult = savedInstanceState.getBoolean("WaitResult");
        } else {
            connectParam = getIntent().getParcelableExtra(EXTRA_WIFI_CONNECT_PARAM);
        }

        CalveRelManager calveRelManager = CalveRelManager.getInstance(this);
        CalveRel calveRel = calveRelManager.findByPlugin(getPluginName());
        // For BLE-capable models the static MainActivity.connectKey is cleared before any connect
        // path runs.
        if (calveRel.supportBLE()) {
            MainActivity.connectKey = null;
        }

        // With no auto-connect param there is nothing to wait for: the fail page is shown, and
        // because showConnectError polls only for auto-connect, no retry is scheduled.
        if (connectParam == null || !connectParam.isAutoConnect()) {
            showConnectError();
            return;
        }
        // Already on the device's BSSID: dispatch by param type without showing the connect
        // fragment.
        if (WifiNetworkUtils.isConnectedToBssid(this, getDeviceKey())) {
            handleAutoConnect();
        } else {
            Bundle extrasBundle = new Bundle();
            // key_param1 tells the fragment whether the BLE route is available, and key_param2
            // carries the device id.
            extrasBundle.putBoolean("key_param1", supportsBleConnect(this, getDeviceIdOfDevice(), getDevice()));
            extrasBundle.putString("key_param2", deviceId);
            WifiConnectFragment connectFragment = new WifiConnectFragment();
            connectFragment.setArguments(extrasBundle);
            FragmentHelper fragmentHelper = getTopFragment();
            // Load as root when the stack is empty, otherwise push on top of what is there.
            if (fragmentHelper == null) {
                loadRootFragment(R.id.base_content, connectFragment);
            } else {
                startFragment(connectFragment);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; onResume restarts it if the
        // screen is still waiting.
        handler.removeMessages(MSG_AUTO_CONNECT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingResult) {
            // Removing first keeps at most one check pending. Example: after a rotation
            // waitingResult comes back true from saved state, so the first check fires 3 s after
            // resume.
            handler.removeMessages(MSG_AUTO_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT, 3000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_WIFI_CONNECT_PARAM, connectParam);
        outState.putBoolean("WaitResult", waitingResult);
    }

    public void showConnectError() {
        setTitle(R.string.dc_guide_connect_error);
        FragmentHelper fragmentHelper = getTopFragment();
        // Three cases: with no fragment yet, the fail page loads as root; a fail page already on
        // top only refreshes its Wi-Fi info, so each failed poll reuses it; anything else gets a
        // new fail page pushed on top.
        if (fragmentHelper == null) {
            loadRootFragment(R.id.base_content, WifiConnectFailFragment.newInstance(deviceId));
        } else if (fragmentHelper instanceof WifiConnectFailFragment) {
            ((WifiConnectFailFragment) fragmentHelper).updateWifiInfo();
        } else {
            startFragment(WifiConnectFailFragment.newInstance(deviceId));
        }
        // Polling happens only for auto-connect flows, and the remove-then-send pair keeps a
        // single message pending.
        if (connectParam != null && connectParam.isAutoConnect()) {
            waitingResult = true;
            handler.removeMessages(MSG_AUTO_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT, 3000);
        }
        // Both managers are reset on every call, including each failed poll.
        CardvStateManager.getInstance(this).reset();
        ConnectionManager.getInstance(this).reset();
    }

    /**
     * Back from the waiting screen: stops the auto-connect polling, releases the device link as
     * the fail page's back does, and leaves.
     */
    public void handleBackPressed() {
        waitingResult = false;
        handler.removeMessages(MSG_AUTO_CONNECT);
        notifyObserverStart();
        finish();
    }

    public void handleAutoConnect() {
        // A non-auto-connect param never navigates, even when the Wi-Fi check passed.
        if (connectParam == null || !connectParam.isAutoConnect()) {
            return;
        }
        switch (connectParam.getType()) {
            // Type 2 opens the tire pressure screen with the param data and finishes without
            // calling notifyObserverDestroy.
            case 2:
                TirePressureMainActivity.start(this, connectParam.getData());
                finish();
                break;
            // Type 3 tears down observers, opens the redesigned settings screen for this device at
            // OPTION_36, and finishes.
            case 3:
                notifyObserverDestroy();
                CommonRedesignSettingActivity.start(new ComRdnIntentData(this, getDeviceIdOfDevice(), true, CalveRelConstants.OPTION_36, 0));
                finish();
                break;
            // Any other type only tears down observers; this screen stays open.
            default:
                notifyObserverDestroy();
                break;
        }
    }

    /**
     * Cold Observable: each subscribe builds and sends a fresh settings packet that turns the
     * device's Wi-Fi on.
     */
    public static Observable<Boolean> openWifi(BleDeviceModel device){
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                CalverelProtos.CalverelPacket p = new CalverelProtos.CalverelPacket();
                p.type = 4;
                p.id = 1;

                SystemSettingProtos.SystemSetting w = new SystemSettingProtos.SystemSetting();
                w.setWifiOnoff(true);
                p.setSystemSetting(w);
                // The response callback is built with the same type and id as the request packet.
                device.getConnection().send(2, MessageNano.toByteArray(p), false, new CalverelResponseCallback(p.type, p.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        LogUtils.info(TAG, "openWifi:"+p);
                        // Emits a single true and then completes; there is no false value, and a
                        // failure arrives through onError as a CustomException holding errorType.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorType, CalverelProtos.CalverelPacket p) {
                        LogUtils.info(TAG, "openWifi fail:" + errorType + (p!=null ?" p:"+p:""));
                        emitter.onError(new CustomException(errorType, "open wifi fail"));
                    }
                });
            }
        });
    }
}
