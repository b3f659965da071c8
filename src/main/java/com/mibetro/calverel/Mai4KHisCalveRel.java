/*
 * Describes the Mai4KHis device to the app: its plugin ID and name, icons, firmware file, Wi-Fi
 * SSID prefix, setting menu, feature flags and the single device type it handles. One lazily
 * created instance serves the whole process. That instance also keeps the last channel passed to
 * setDeviceChannel, which getChannel returns.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.Mai4KHisSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

/**
 * 前后双录
 *
 */
public class Mai4KHisCalveRel extends CalveRel {

    private static final String TAG = "Mai4KHisDashCam";
    private static Mai4KHisCalveRel sInstance;

    /**
     * Synchronized lazy creation, so only the Context from the first call is kept.
     */
    public static synchronized Mai4KHisCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4KHisCalveRel(context);
        }
        return sInstance;
    }

    private Mai4KHisCalveRel(Context context) {
        super(context);
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getPlugin() {
        // This ID differs in case from TAG, and getPluginName looks up the display name by this
        // exact string.
        return "MAI4KHisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The name is resolved from the plugin ID, so changing getPlugin also changes the name
        // shown.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_4k_snapshot_device;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0011.zip";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_4k_simple_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0011;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"examplecam_A800_4K_"};
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new menu provider is built on each call and is given this instance.
        return new Mai4KHisSettingMenuProvider(this);
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh list on each call, holding one device type: module 35001 of type 35.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(35001);
        deviceType.setType(35);
        list.add(deviceType);
        return list;
    }

    /**
     * Null until setDeviceChannel runs. Because the object is a singleton, the last call overrides
     * earlier values for every caller.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }
    public Long getChannel() {
        return mChannel;
    }
}
