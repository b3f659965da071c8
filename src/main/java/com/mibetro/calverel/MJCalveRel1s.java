/*
 * A singleton CalveRel for another camera model. It gives a plugin id, image resources, order
 * index 1 and the OTA firmware file "CalveRel1s_0004.lzma". 4G and BLE are off, it matches the
 * SSID prefix "MiCalveRel1s_v2_" and supports one device type (module 6002, type 6). It also keeps
 * the channel last passed to setDeviceChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJCalveRel1s extends CalveRel {
    private static final String TAG = "MJCalveRel1s";

    private static MJCalveRel1s sInstance;

    /**
     * Lazily created under the class lock; later calls return the same instance and ignore their
     * context.
     */
    public static synchronized MJCalveRel1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJCalveRel1s(context);
        }
        return sInstance;
    }

    private MJCalveRel1s(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "MJCalveRel1s";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0004;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_1s_simple_device_icon;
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
        // The display name is resolved through CalveRelUtils with the plugin id as key.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getOrderIndex() {
        return 1;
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
        return R.mipmap.dc_ic_midrv2_snapshot_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getOtaFName() {
        // A fixed file name that does not depend on channel or device type.
        return "CalveRel1s_0004.lzma";
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }


    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"MiCalveRel1s_v2_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call builds a new list with one entry.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6002);
        deviceType.setType(6);
        deviceTypeList.add(deviceType);

        return deviceTypeList;
    }

    /**
     * Null until setDeviceChannel is called.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored, and each call overwrites the stored channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }


}
