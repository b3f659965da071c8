/*
 * Second tire-pressure plugin that differs from MaiTirePressure only in its plugin key and
 * supported module number, and reuses the same icons, order index and TirePressure behaviour.
 * TirePressure passes this key to DeviceManager to select the devices it handles, so the key must
 * stay distinct from the other plugin's.
 */
package com.mibetro.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;
import app.tirepressure.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class MaiTirePressureExternal extends TirePressure {
    private static final String TAG = "MaiTirePressureExternal";

    private static MaiTirePressureExternal sInstance;

    private MaiTirePressureExternal(Context context) {
        // Only the application context is kept, so the singleton does not retain a caller's
        // Activity.
        this.mContext = context.getApplicationContext();
    }

    public static MaiTirePressureExternal getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiTirePressureExternal(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Same type number as the other plugin; only the module number differs.
        deviceType.setModule(12002);
        deviceType.setType(12);
        supportList.add(deviceType);
        return supportList;
    }

    private Long mChannel;

    /**
     * Null until setDeviceChannel has been called.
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
        return "MaiTirePressureExternal";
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
     * The device type argument is ignored; the newest channel overwrites the stored one.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long deviceChannel) {
        mChannel = deviceChannel;
    }

}
