/*
 * Describes one dash cam model to the app as a CalveRel plugin. It gives a fixed plugin key, OTA
 * firmware name, Wi-Fi SSID prefix, one supported module/type pair, image resources and a set of
 * capability flags. Callers reach the single instance through getInstance. The only state that
 * changes after construction is the channel, which setDeviceChannel stores and getChannel returns.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.BasicSettingMenu;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2400HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2400HisiDashCam";

    private static Mai2400HisiCalveRel sInstance;

    /**
     * Stays null until setDeviceChannel runs, so getChannel may return null.
     */
    private Long mChannel;

    private Mai2400HisiCalveRel(Context ctx) {
        super(ctx);
    }

    /**
     * The instance is built on first use. Only the Context from that first call reaches the
     * superclass, and Context arguments on later calls are ignored.
     */
    public static synchronized Mai2400HisiCalveRel getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai2400HisiCalveRel(ctx);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2400HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The display name is looked up with the key from getPlugin, so changing that key changes
        // which name is found.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2400";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A400_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // results. It holds one entry: module 40001 with type 40.
        List<DeviceType> supportList = new ArrayList<>();

        DeviceType deviceTypeA400 = new DeviceType();
        deviceTypeA400.setModule(40001);
        deviceTypeA400.setType(40);
        supportList.add(deviceTypeA400);

        return supportList;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // The DeviceType argument is not read, and each call overwrites the single stored channel.
        mChannel = channel;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2400;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2400;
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
        return R.mipmap.dc_ic_hisi_2400_snapshot_device;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // Returns true only outside the international build. When CalveRelUtils.isIntlBuild() is
        // true, the time-lapse gallery is reported as unsupported.
        if (!CalveRelUtils.isIntlBuild()) {
            return true;
        } else {
            return false;
        }
    }
}
