package com.mibetro.calverel.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.observer.BaseDeviceObserver;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import io.reactivex.functions.Action;

/**
 * Base class for screens bound to one stored device. onCreate resolves the id, the database record
 * and the CalveRel model.
 */
public class BaseDeviceActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";

    public String deviceId;
    public BaseDeviceObserver deviceObserver;
    public boolean resumed = false;
    private DeviceDatabase deviceManager;
    private CalveRel calveRel;
    private DBDevice device;
    public String pluginName;
    /**
     * Main-thread handler shared by the device observer and the presenters of this screen.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notifyObserverStart() {
        if (deviceObserver != null)
            deviceObserver.restartApp();
    }

    public void notifyObserverStop() {
        if(deviceObserver != null)
            deviceObserver.quitToApp();
    }

    public void notifyObserverDestroy() {
        if(deviceObserver != null)
            deviceObserver.backToMain();
    }

    public Intent createDeviceIntent(Class clazz) {
        Intent intent = new Intent(BaseDeviceActivity.this, clazz);
        intent.putExtra(EXTRA_DEVICE_ID, getDeviceIdOfDevice());
        return intent;
    }


    /**
     * Each call does a fresh database lookup and returns null when the record is absent.
     */
    public Long getDeviceChannel() {
        DBDevice device = DeviceDatabase.getInstance(this).getDevice(deviceId);
        Long channel = null;
        if (device != null)
            channel = device.getChannel();
        return channel;
    }
    public Integer getDeviceModule() {
        DBDevice device = DeviceDatabase.getInstance(this).getDevice(deviceId);
        Integer module = null;
        if (device != null)
            module = device.getModule();
        return module;
    }

    public Integer getDeviceType() {
        DBDevice device = DeviceDatabase.getInstance(this).getDevice(deviceId);
        Integer type = null;
        if (device != null)
            type = device.getType();
        return type;
    }

    /**
     * The name is cached once it resolves to a non-empty value. A null result is looked up again
     * on the next call.
     */
    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = CalveRelUtils.getPluginById(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceDatabase.getInstance(this);
        // Saved state takes precedence over the intent. onSaveInstanceState writes the same key.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // A missing or empty id, or an id with no stored record, throws IllegalArgumentException.
        // Subclasses can therefore rely on device being non-null after super.onCreate.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        device = deviceManager.getDevice(deviceId);
        if (device == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        // The model is looked up by the stored type and module of the device.
        calveRel = CalveRelManager.getInstance(this).findByTypeAndModule(device.getType(), device.getModule());
        // Subclasses override needsObserver to skip the observer. Adding it to the lifecycle means
        // it receives this activity's lifecycle events.
        if (needsObserver(savedInstanceState)) {
            deviceObserver = new BaseDeviceObserver(mainHandler, this, getDeviceKey(), deviceId);
            this.getLifecycle().addObserver(deviceObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is true only between onResume and onPause.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public DBDevice getDevice() {
        return device;
    }

    /**
     * The id is read from the stored record, so this needs onCreate to have loaded device.
     */
    public String getDeviceIdOfDevice() {
        return device.getDeviceId();
    }

    public CalveRel getCalveRel() {
        return calveRel;
    }

    public String getDeviceKey(){
        return CalveRelUtils.getDeviceKey(device);
    }

    public String getDeviceDisplayName() {
        return CalveRelUtils.getDeviceDisplayName(device);
    }

    public String getSsid2() {
        return device.getSsid();
    }

    public boolean needsObserver(Bundle bundle){return true;}

    /**
     * The device model, the same object as getCalveRel.
     */
    public CalveRel getDevicePlugin() {
        return calveRel;
    }

    /**
     * The platform plugin this device belongs to, looked up by device id; null when none matches.
     */
    public IPlatformPlugin getDeviceConfig() {
        return CalveRelUtils.getPluginById(this, deviceId);
    }

    /**
     * Same as getPluginName.
     */
    public String getPlugin() {
        return getPluginName();
    }

    /**
     * Key of the per-model menu cache: the device channel, as stored by CalveRelUtils.cacheHisiMenus.
     */
    public Long getModelKey() {
        return getDeviceChannel();
    }

    /**
     * The hotspot SSID stored for this device.
     */
    public String getDeviceSsid() {
        return device.getSsid();
    }

    /**
     * SSID of the Wi-Fi the phone is connected to now, without the quotes Android adds; null when
     * not on Wi-Fi.
     */
    public String getSsid() {
        WifiInfo info = WifiNetworkUtils.getWifiInfo(this);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * BSSID of the Wi-Fi the phone is connected to now; null when not on Wi-Fi.
     */
    public String getBssid() {
        WifiInfo info = WifiNetworkUtils.getWifiInfo(this);
        return info != null ? info.getBSSID() : null;
    }

    /**
     * Host (address) of the device's HTTP interface.
     */
    public String getHostname() {
        return ApiUrls.getDeviceHost(this);
    }

    public Intent newIntent(Class clazz) {
        return createDeviceIntent(clazz);
    }

    /**
     * Runs granted once all permissions are granted, asking for the missing ones first, or denied
     * when the user refuses; either may be null.
     */
    public void runWithPermissions(Action granted, Action denied, String... permissions) {
        requestPermissions(granted, denied, permissions);
    }

    /**
     * The progress dialog with the default "please wait" text.
     */
    public void showProgressDialog() {
        showDefaultProgressDialog();
    }

    public void showMessage(int resId) {
        showToast(getString(resId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
