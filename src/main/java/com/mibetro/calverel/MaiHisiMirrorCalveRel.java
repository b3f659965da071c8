/*
 * Describes one camera model as a lazily created singleton built on CalveRel. It gives the device
 * type it accepts, its Wi-Fi SSID prefix, firmware file name, icons, category and order index, and
 * builds its settings menu. It reports rear-camera and rear time-lapse support plus an external
 * GPS module, while 4G and BLE are off. An SD card status counts as an error only when it is NONO,
 * and the time-lapse gallery is hidden in international builds.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.HisiMirrorSettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiMirrorCalveRel extends CalveRel {

    private static final String TAG = "MaiHisiMirrorCalveRel";
    /**
     * Kept for the life of the class once the first getInstance call creates it with that call's
     * Context.
     */
    private static MaiHisiMirrorCalveRel sInstance;
    /**
     * Null until setDeviceChannel is called; one value for all users of the singleton.
     */
    private Long mChannel;

    public static synchronized MaiHisiMirrorCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiMirrorCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Each call returns a new one-element list, so callers cannot alter what later calls see.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType model = new DeviceType();
        model.setModule(18001);
        model.setType(18);
        types.add(model);
        return types;
    }

    private MaiHisiMirrorCalveRel(Context context) {
        super(context);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }


    @Override
    public String getPlugin() {
        return "MAIHisiMirrorCalveRel";
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_mirror_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_mirror_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0006;
    }

    @Override
    public int getCalveRelCategory() {
        return 2;
    }

    @Override
    public int getOrderIndex() {
        return 8;
    }

    @Override
    public boolean externalGpsModule() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d03_"};
    }

    /**
     * A null status gives false rather than an exception, because NONO is the receiver of equals.
     */
    @Override
    public boolean isSDErrStatus(SDSTATUS sdstatus) {
        return SDSTATUS.NONO.equals(sdstatus);
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new HisiMirrorSettingConfig(this);
    }


    /**
     * deviceType is not read; only the newest channel is kept.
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

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return !CalveRelUtils.isIntlBuild();
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0006.zip";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_mirror_snapshot_device;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
}
