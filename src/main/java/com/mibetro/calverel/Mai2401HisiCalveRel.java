/*
 * Registers another dash cam model as a CalveRel plugin, with a fixed key, an OTA firmware name,
 * an SSID prefix, one module/type pair, image resources and capability flags. The single instance
 * comes from getInstance. Its one piece of changing state is the channel, written by
 * setDeviceChannel and read by getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.BasicSettingMenu;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2401HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2401HisiDashCam";

    private static Mai2401HisiCalveRel sInstance;

    /**
     * Null until setDeviceChannel is called, and getChannel returns it as is.
     */
    private Long mChannel;

    private Mai2401HisiCalveRel(Context ctx) {
        super(ctx);
    }

    /**
     * Synchronized lazy creation, so only one instance is built. The Context from the first call
     * is kept, and later Context arguments have no effect.
     */
    public static synchronized Mai2401HisiCalveRel getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai2401HisiCalveRel(ctx);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2401HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // Uses the key returned by getPlugin to find the display name through CalveRelUtils, so
        // the two must change together.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2401";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_C460_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a fresh list with a single entry, module 49001 and type 49.
        List<DeviceType> supportList = new ArrayList<>();

        DeviceType deviceTypeA400 = new DeviceType();
        deviceTypeA400.setModule(49001);
        deviceTypeA400.setType(49);
        supportList.add(deviceTypeA400);

        return supportList;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // Only the channel is stored; the DeviceType parameter is not used.
        mChannel = channel;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2401;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2401;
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
        return new BasicSettingMenu(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2401_snapshot_device;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // True only when CalveRelUtils.isIntlBuild() is false. An international build therefore
        // gets false and does not offer the time-lapse gallery.
        if (!CalveRelUtils.isIntlBuild()) {
            return true;
        } else {
            return false;
        }
    }
}
