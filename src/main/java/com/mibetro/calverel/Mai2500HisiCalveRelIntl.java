/*
 * Exposes the international variant as its own CalveRel plugin, with its own key and SSID prefix.
 * It reuses the firmware name and image resources of the other variant. getInstance returns a
 * single lazily built instance. setDeviceChannel stores a channel that getChannel reads back.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DefaultSettingMenu;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * International counterpart of Mai2500HisiCalveRel. It has the same type 41 but module 41002, its
 * own SSID prefix, and offline wheel path turned on.
 */
public class Mai2500HisiCalveRelIntl extends CalveRel {

    private static final String TAG = "Mai2500HisiDashCamIntl";

    private static Mai2500HisiCalveRelIntl sInstance;

    /**
     * Null until setDeviceChannel stores a value, and getChannel hands it back unchanged.
     */
    private Long mChannel;

    private Mai2500HisiCalveRelIntl(Context ctx) {
        super(ctx);
    }

    /**
     * Lazily builds the one instance under the class lock. Later calls return it and ignore their
     * Context argument.
     */
    public static synchronized Mai2500HisiCalveRelIntl getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiCalveRelIntl(ctx);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2500HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // The key from getPlugin differs from that of Mai2500HisiCalveRel, so each variant looks
        // up its own display name.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2500";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_Pro Plus+_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Type 41 is also listed by Mai2500HisiCalveRel, so module 41002 is what marks a device as
        // this variant. A fresh list is built on each call.
        List<DeviceType> supportList = new ArrayList<>();

        DeviceType deviceType2500 = new DeviceType();
        deviceType2500.setModule(41002);
        deviceType2500.setType(41);
        supportList.add(deviceType2500);

        return supportList;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // The passed DeviceType is ignored, and the single stored channel is replaced.
        mChannel = channel;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2500;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new DefaultSettingMenu(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2500_snapshot_device;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        // Offline wheel path is reported as supported here. Mai2500HisiCalveRel does not override
        // this method.
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // Returned regardless of build type, with no isIntlBuild check.
        return true;
    }
}
