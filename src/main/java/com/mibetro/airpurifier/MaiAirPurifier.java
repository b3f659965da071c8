/*
 * Singleton air purifier plugin built on AirPurifier. It fills in the plugin id, icons, display
 * order 7 and category 1, and declares exactly one supported device type. Everything else, from
 * device lookups to server calls, is inherited from the base class; the only extra state is the
 * channel set through setDeviceChannel.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.airpurifier.AirPurifierUtils;

public class MaiAirPurifier extends AirPurifier {

    private static final String TAG = "MaiAirPurifier";

    private static MaiAirPurifier sInstance;
    private Long mChannel;

    public static MaiAirPurifier getInstance(Context context) {
        // Created on first use, and later contexts have no effect on the instance.
        if (sInstance == null) {
            sInstance = new MaiAirPurifier(context);
        }
        return sInstance;
    }

    private MaiAirPurifier(Context context) {
        // The application context outlives any Activity that passes itself in here.
        mContext = context.getApplicationContext();
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // One supported device type: type 17 paired with module 17001.
        deviceType.setModule(17001);
        deviceType.setType(17);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getPlugin() {
        return "MaiAirPurifier";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public int getOrderIndex() {
        return 7;
    }

    @Override
    public String getPluginName() {
        return AirPurifierUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getAirPurifierCategory() {
        return 1;
    }

    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public String getCategoryName() {
        return mContext.getString(R.string.ap_mai_category);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored, and the latest channel replaces any earlier one.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
