/*
 * Tire-pressure plugin for one device kind that supplies its plugin key, its one supported
 * module/type pair, icons and order index, and inherits storage, binding and OTA behaviour from
 * TirePressure. One lazily created instance serves the process, and the channel passed to
 * setDeviceChannel is only stored for getChannel to read back.
 */
package com.mibetro.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;
import app.tirepressure.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class MaiTirePressure extends TirePressure {
    private static final String TAG = "MaiTirePressure";

    private static MaiTirePressure sInstance;

    private MaiTirePressure(Context context) {
        // Keeping the application context means the long-lived singleton never holds on to an
        // Activity passed by a caller.
        this.mContext = context.getApplicationContext();
    }

    public static MaiTirePressure getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiTirePressure(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list is built on each call, so a caller can change it without affecting later
        // calls.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(12001);
        deviceType.setType(12);
        supportList.add(deviceType);
        return supportList;
    }

    private Long mChannel;

    /**
     * Null until setDeviceChannel has run.
     */
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getOrderIndex() {
        return 5;
    }

    @Override
    public String getPlugin() {
        return "MaiTirePressure";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return DeviceHelper.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.tp_mai_device_small_icon;
    }

    /**
     * The device type argument is ignored, and each call replaces the previously stored channel.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long deviceChannel) {
        mChannel = deviceChannel;
    }

}
