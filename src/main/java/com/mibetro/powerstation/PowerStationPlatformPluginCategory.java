/*
 * Registers the power-station entry as a device feature. It reports a fixed code and icon and
 * reads its name from resources. On initialize it opens the add-device guide with a fixed plugin
 * key and type 0.
 */
package com.mibetro.powerstation;

import android.content.Context;
import android.os.Bundle;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceFeature;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.powerstation.ui.activity.GuideActivity;

public class PowerStationPlatformPluginCategory extends DeviceFeature {
    /**
     * Only getName reads this context; initialize uses the context passed to it instead.
     */
    private Context mContext;

    public PowerStationPlatformPluginCategory(Context context) {
        mContext = context;
    }

    @Override
    public int getCode() {
        return 4;
    }

    @Override
    public void setDeviceType(DeviceType deviceType) {

    }

    @Override
    public void initialize(Context context) {
        Bundle args = new Bundle();
        args.putString("plugin", "MaiPowerStation");
        args.putInt("type", 0);
        ActivityNavigator.start(context, GuideActivity.class, args);
    }

    @Override
    public int getTypeId() {
        return R.mipmap.ps_ic_simple;
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.ps_2001_category_name);
    }
}
