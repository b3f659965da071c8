/*
 * Presents a dash cam model to the app as a CalveRel plugin, with a fixed key, firmware name, SSID
 * prefix, image resources and capability flags. Settings come from a DefaultSettingMenu.
 * getInstance hands out the one shared instance, and the channel passed to setDeviceChannel is
 * kept for getChannel.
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
 * Plugin for module 41001, type 41. Mai2500HisiCalveRelIntl lists the same type with module 41002.
 */
public class Mai2500HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2500HisiDashCam";

    private static Mai2500HisiCalveRel sInstance;

    /**
     * Holds the last channel from setDeviceChannel, and stays null until that method is called.
     */
    private Long mChannel;

    private Mai2500HisiCalveRel(Context ctx) {
        super(ctx);
    }

    /**
     * Creates the instance on the first call only. The Context given then is passed to the
     * superclass, and later Context arguments are ignored.
     */
    public static synchronized Mai2500HisiCalveRel getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiCalveRel(ctx);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2500HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The name lookup depends on the getPlugin key, so changing that key also changes the name
        // that is shown.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        // This is the same firmware name as Mai2500HisiCalveRelIntl, so both look for one OTA file.
        return "FW_DR2500";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A500S_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Built anew on each call, so callers get an independent one-element list.
        List<DeviceType> supportList = new ArrayList<>();

        DeviceType deviceType2500 = new DeviceType();
        deviceType2500.setModule(41001);
        deviceType2500.setType(41);
        supportList.add(deviceType2500);

        return supportList;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // Overwrites the stored channel on every call, whatever DeviceType is passed.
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
        // Returns a new DefaultSettingMenu bound to this plugin on each call.
        return new DefaultSettingMenu(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
         return R.mipmap.dc_ic_hisi_2500_snapshot_device;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // Always true, with no isIntlBuild check, so both build types offer the time-lapse
        // gallery.
        return true;
    }
}
