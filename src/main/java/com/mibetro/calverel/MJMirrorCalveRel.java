/*
 * A singleton CalveRel for a model placed in category 2 with order index 4. Unlike the other
 * models here, it reports support for a rear camera and rear-camera time-lapse. It names the OTA
 * file "FW_DR0003.lzma", matches the SSID prefix "MiRMCam_v1_" and supports one device type
 * (module 13001, type 13). 4G and BLE are off, and the last channel from setDeviceChannel is kept.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJMirrorCalveRel extends CalveRel {
    private static final String TAG = "MJMirrorCalveRel";

    private static MJMirrorCalveRel sInstance;

    /**
     * Lazily created under the class lock; only the first context reaches the constructor.
     */
    public static synchronized MJMirrorCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJMirrorCalveRel(context);
        }
        return sInstance;
    }

    private MJMirrorCalveRel(Context context) {
        super(context);
    }


    @Override
    public String getPlugin() {
        return "MJMirrorCalveRel";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0003;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_mirror_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_mirror_device_small_icon;
    }


    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        // Resolved through CalveRelUtils with getPlugin() as the key.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getOrderIndex() {
        return 4;
    }


    /**
     * @return 是否支持4G
     */
    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mj_mirror_snapshot_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0003.lzma";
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
    public int getCalveRelCategory() {
        // Category 2, while the other models here return 0.
        return 2;
    }


    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"MiRMCam_v1_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call builds a new one-element list.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(13001);
        deviceType.setType(13);
        deviceTypeList.add(deviceType);

        return deviceTypeList;
    }

    /**
     * Null until setDeviceChannel stores a value.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is not used; the latest channel replaces the earlier one.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }


}
