/*
 * A singleton CalveRel that describes one camera model. It has a fixed plugin id, image resources,
 * an order index and the config key "DR0001". 4G and BLE are off, it matches the Wi-Fi SSID prefix
 * "midr-cardvr-v1" and supports one device type (module 6001, type 6). It also keeps the last
 * channel passed to setDeviceChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJCalveRel extends CalveRel {
    private static final String TAG = "MJCalveRel";

    private static MJCalveRel sInstance;

    /**
     * Lazily created under the class lock; only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static synchronized MJCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJCalveRel(context);
        }
        return sInstance;
    }

    private MJCalveRel(Context context) {
        super(context);
    }


    @Override
    public String getPlugin() {
        // This id is also the lookup key that getPluginName passes to CalveRelUtils.
        return "MJCalveRel";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0001;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_device_small_icon;
    }


    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getOrderIndex() {
        return 1;
    }

    /**
     * Product Config Key
     */
    @Override
    public String getConfigKey() {
        return "DR0001";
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
        return R.mipmap.dc_ic_mj_snapshot_device;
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
        // A new array on each call holds the single SSID prefix.
        return new String[]{"midr-cardvr-v1"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call builds a new one-element list, so callers may change it freely.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6001);
        deviceType.setType(6);
        deviceTypeList.add(deviceType);

        return deviceTypeList;
    }

    /**
     * Null until setDeviceChannel runs.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored, so the last call wins whatever type it names.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
