/*
 * Describes a simpler device model to CalveRel using fixed answers only: no 4G, no Bluetooth, one
 * Wi-Fi SSID prefix, rear-camera features and the basic settings menu. getInstance lazily creates
 * one shared instance under the class lock. Unlike the other descriptors in this package, its
 * constructor does nothing beyond the superclass call. setDeviceChannel keeps the last channel id
 * for getChannel, which reads null until then.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.BasicSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

public class Mai2800MstarCalveRel extends CalveRel {
    private static final String TAG = Mai2800MstarCalveRel.class.getSimpleName();
    /**
     * Built once by getInstance; the Context from that first call stays in use for every later
     * caller.
     */
    private static Mai2800MstarCalveRel sInstance;
    private Long mChannel;

    public static synchronized Mai2800MstarCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2800MstarCalveRel(context);
        }
        return sInstance;
    }

    private Mai2800MstarCalveRel(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2800MstarDashCam").
        return "Mai2800MstarDashCam";
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getPluginName() {
        // Resolved through getPlugin on each call, so the name follows that key.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean support4G() {
        // A fixed false with no config service lookup, unlike the Intl descriptors.
        return false;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A800S_"};
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> res = new ArrayList<>();
        // One entry pairing module 39001 with type 39; a new list on each call.
        DeviceType mDeviceType = new DeviceType();
        mDeviceType.setModule(39001);
        mDeviceType.setType(39);
        res.add(mDeviceType);
        return res;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // deviceType is not read; each call replaces the stored id.
        mChannel = channelId;
    }


    @Override
    public String getOtaFName() {
        // Unlike the other descriptors, this firmware name carries a .lzma extension.
        return "FW_DR2800.lzma";
    }


    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2800;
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
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2800_snapshot_device;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // Uses the basic provider, where the other descriptors use FullSettingMenu or
        // HisiSettingMenuProvider; a new one on each call.
        return new BasicSettingMenuProvider(this);
    }
}
