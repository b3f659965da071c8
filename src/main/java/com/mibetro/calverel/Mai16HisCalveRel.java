/*
 * Describes one dash-cam model as a process-wide singleton whose members return fixed capability
 * flags, the firmware file name, resource ids, a Wi-Fi SSID prefix and the supported device type.
 * Its constructor only hands the context to the base class and does no Bluetooth setup, which
 * matches supportBLE returning false. The only stored state besides the singleton is the channel
 * written by setDeviceChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR0016SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai16HisCalveRel extends CalveRel {

    private static final String TAG = "Mai16HisDashCam";

    private static Mai16HisCalveRel sInstance;

    /**
     * Synchronized lazy creation: the first call builds the instance with its context, and later
     * calls return that same object and ignore their argument.
     */
    public static synchronized Mai16HisCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai16HisCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel is first called; every later call overwrites it.
     */
    private Long mChannel;

    private Mai16HisCalveRel(Context context) {
        super(context);
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0016.zip";

    }

    /**
     * Returns a new single-entry list on each call, so callers may modify it freely.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(37001);
        type.setType(37);
        supportList.add(type);
        return supportList;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai16HisDashCam";
    }

    //插件图
    @Override
    public int getPluginIcon() {
        return 0;
    }

    //插件名
    @Override
    public String getPluginName() {
        // Resolved from the key returned by getPlugin, so the two must change together.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    //插件简单图标
    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    //插件插图
    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0016;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_device_help_dr0016;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new DR0016SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_0016_snapshot_device;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A500_"};
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

}
