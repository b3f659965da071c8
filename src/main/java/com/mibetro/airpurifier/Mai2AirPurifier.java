/*
 * Concrete air purifier plugin, created lazily as a singleton. It supplies the identity, icons,
 * display order and category that the AirPurifier base class needs, and supports exactly one
 * device type. All device handling comes from the base class; this class only adds a stored
 * channel value.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.airpurifier.AirPurifierUtils;

public class Mai2AirPurifier extends AirPurifier {

    private static final String TAG = "Mai2AirPurifier";

    private static Mai2AirPurifier sInstance;
    private Long mChannel;

    public static Mai2AirPurifier getInstance(Context context) {
        // The first call fixes the instance, and contexts passed in later calls are ignored.
        if (sInstance == null) {
            sInstance = new Mai2AirPurifier(context);
        }
        return sInstance;
    }

    private Mai2AirPurifier(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Advertises a single supported pairing: type 19 with module 19001.
        deviceType.setModule(19001);
        deviceType.setType(19);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public String getPlugin() {
        return "Mai2AirPurifier";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai2_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public int getOrderIndex() {
        return 8;
    }

    @Override
    public String getPluginName() {
        return AirPurifierUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getAirPurifierCategory() {
        return 2;
    }

    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public String getCategoryName() {
        return mContext.getString(R.string.ap_mai2_category);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Stores the channel whatever deviceType is passed; getChannel returns it.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
