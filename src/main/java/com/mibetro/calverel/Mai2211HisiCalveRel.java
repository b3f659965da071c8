/*
 * Declares one dash-cam model to the app through CalveRel overrides: one supported device type,
 * icons, config, OTA and settings keys, SSID prefix and fixed feature flags. A synchronized
 * getInstance creates one shared instance. Its constructor starts the Bluetooth manager with a
 * LogUtils logger and swallows any setup exception. The channel set by setDeviceChannel is the
 * only mutable state. Voice text comes from the six strings in getVoiceArr, which ctrSetVoiceData
 * formats through CalveRelUtils together with the resolved plugin name. getVoiceString returns
 * that same text for every module.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR2211SettingConfig;
import app.calverel.menu.SettingMenuProvider2;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2211HisiCalveRel extends CalveRel {

    /**
     * Singleton holding the Context from the first getInstance call.
     */
    private static Mai2211HisiCalveRel sInstance;

    /**
     * Null until setDeviceChannel runs, and shared across all callers.
     */
    private Long mChannel;

    /**
     * Private, so instances come only from getInstance. Bluetooth init uses the inherited mContext
     * after super(context).
     */
    private Mai2211HisiCalveRel(Context context) {
        super(context);

        // Exceptions from Bluetooth setup are ignored, so the plugin is built even if Bluetooth
        // cannot start.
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
     * Synchronized lazy creation. The context only counts on the first call.
     */
    public synchronized static Mai2211HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2211HisiCalveRel(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // New one-entry list on each call, claiming module 82001 with type 82.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType device = new DeviceType();
        device.setModule(82001);
        device.setType(82);
        supportList.add(device);

        return supportList;
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2211HisiDashCam").
        return "Mai2211HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // Resolved from getPlugin, so the name follows any change to the key.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        // 0 means no large icon resource.
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2211;
    }

    @Override
    public int getPluginIllustration() {
        // The illustration id is the same one the DR2210 plugins use, while the other icons here
        // are model-specific.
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
        return new String[] {"70mai_A510Lite_"};
    }

    @Override
    public String getConfigKey() {
        return "DR2211";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2211";
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // Creates a new settings provider for this instance on each call.
        return new DR2211SettingConfig(this);
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean support4G() {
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
        return false;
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
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return false;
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
        return R.mipmap.dc_ic_hisi_2211_snapshot_device;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    public String ctrSetVoiceData() {
        // Builds the explanation text from the six voice strings and the plugin name, then returns
        // its string form.
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), this.getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Six prompts in a fixed order, read from resources on each call. This order is the order
        // passed to CalveRelUtils.
        String[] voiceStrings = new String[6];
        voiceStrings[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2);
        voiceStrings[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_3);
        voiceStrings[2] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_4);
        voiceStrings[3] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_5);
        voiceStrings[4] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_6);
        voiceStrings[5] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_7);
        return voiceStrings;
    }

    @Override
    public String getVoiceString(String module) {
        // The module argument is never read, so every module name, including null, gets the same
        // explanation text. Unlike plugins that switch on the module, there is no "" result here.
        return ctrSetVoiceData();
    }
}
