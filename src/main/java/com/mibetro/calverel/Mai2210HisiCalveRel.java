/*
 * Registers one dash-cam model through CalveRel overrides: one supported device type, icon
 * resources, config, OTA and settings keys, and fixed feature flags. getInstance builds a single
 * shared instance. Its constructor first starts the Bluetooth manager with a LogUtils-backed
 * logger, while supportBLE returns false regardless of that setup. setDeviceChannel is the only
 * method that changes state; it stores a channel that getChannel later reads. getPluginName looks
 * up a name by plugin key, and most other overrides return constants or new objects.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR2210SettingConfig;
import app.calverel.menu.SettingMenuProvider2;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin for module 70001, type 70. It returns the same config key, OTA file name, Wi-Fi SSID
 * prefix and settings menu as Mai2210HisiCalveRelIntl. Only the module number and the plugin key
 * tell the two apart.
 */
public class Mai2210HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2210HisiDashCam";

    /**
     * Singleton that keeps the Context from the first getInstance call.
     */
    private static Mai2210HisiCalveRel sInstance;

    /**
     * Null until setDeviceChannel runs. Shared by all callers of the singleton.
     */
    private Long mChannel;

    /**
     * Private, so construction goes through getInstance. Bluetooth init uses the inherited
     * mContext after super(context).
     */
    private Mai2210HisiCalveRel(Context context) {
        super(context);

        // Exceptions from Bluetooth setup are swallowed, so building the plugin never fails
        // because of them.
        try {
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    LogUtils.debug(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    LogUtils.error(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    LogUtils.warn(tag, msg);
                }
            });
        } catch (Exception e) {
            // Bluetooth init failures are ignored
        }
    }

    /**
     * Synchronized lazy creation. Only the first call's context is used.
     */
    public synchronized static Mai2210HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2210HisiCalveRel(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Fresh single-entry list on each call: module 70001, type 70.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType device = new DeviceType();
        device.setModule(70001);
        device.setType(70);
        supportList.add(device);

        return supportList;
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2210HisiDashCam").
        return "Mai2210HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The name depends on getPlugin, so both must change together.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        // 0 means no large icon resource is given.
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2210;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType device, Long channel) {
        //copy 相关参数
        mChannel = channel;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {"70mai_A200_"};
    }

    @Override
    public String getConfigKey() {
        return "DR2210";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2210";
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new settings provider bound to this instance is created on each call.
        return new DR2210SettingConfig(this);
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean support4G() {
        // Fixed false, with no runtime lookup.
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2210_snapshot_device;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }
}
