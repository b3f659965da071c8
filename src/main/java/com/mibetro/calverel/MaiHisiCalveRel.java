/*
 * Describes one camera model as a lazily created singleton built on CalveRel. It gives the one
 * device type it accepts, its Wi-Fi SSID prefix, firmware file name and icons, and flags such as
 * an external GPS module with no 4G or BLE. It also decides which SD card status counts as an
 * error, hides the time-lapse gallery in international builds and builds its settings menu. The
 * channel from setDeviceChannel is held on the shared instance for getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.HisiSettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiCalveRel extends CalveRel {

    private static final String TAG = "MaiHisiCalveRel";
    /**
     * Set once by the first getInstance call; Context arguments on later calls are not used.
     */
    private static MaiHisiCalveRel sInstance;
    private Long mChannel;

    public static synchronized MaiHisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Returns a new single-entry list per call, so edits by a caller do not leak into later calls.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType model = new DeviceType();
        model.setModule(16001);
        model.setType(16);
        types.add(model);
        return types;
    }

    private MaiHisiCalveRel(Context context) {
        super(context);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }


    @Override
    public String getPlugin() {
        return "MAIHisiCalveRel";
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0005;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public boolean externalGpsModule() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d02_"};
    }

    /**
     * Only NONO counts as an error; because the constant is the receiver, a null status gives
     * false instead of throwing.
     */
    @Override
    public boolean isSDErrStatus(SDSTATUS sdstatus) {
        return SDSTATUS.NONO.equals(sdstatus);
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new HisiSettingConfig(this);
    }

    /**
     * The device type is ignored and the last channel set replaces any earlier one; getChannel
     * returns null before the first call.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    /**
     * False in international builds, true otherwise.
     */
    @Override
    public boolean supportTimeLapseGallery() {
        return !CalveRelUtils.isIntlBuild();
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0005.zip";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_snapshot_device;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
}
