/*
 * Describes one camera model as a lazily created singleton built on CalveRel. It gives the device
 * type it accepts, its Wi-Fi SSID prefix, firmware file name, icons, category and order index, and
 * builds its settings menu. It also supplies the guide work mode and the two guide voice strings,
 * which are read from mContext at call time. The channel passed to setDeviceChannel stays on the
 * shared instance for getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.Hisi2SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiCalveRel2 extends CalveRel {

    private static final String TAG = "MaiHisiDashCam2";
    /**
     * Built by the first getInstance call with that call's Context; later calls return the same
     * object unchanged.
     */
    private static MaiHisiCalveRel2 sInstance;
    private Long mChannel;

    public static synchronized MaiHisiCalveRel2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiCalveRel2(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType model = new DeviceType();
        model.setModule(26001);
        model.setType(26);
        types.add(model);
        return types;
    }

    private MaiHisiCalveRel2(Context context) {
        super(context);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }


    /**
     * This key, not TAG, is what getPluginName uses to look up the display name.
     */
    @Override
    public String getPlugin() {
        return "MAIHisiDashCam2";
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi2_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi2_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0007;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d05_"};
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new Hisi2SettingConfig(this);
    }

    /**
     * Ignores deviceType and overwrites the stored channel, so the last call wins.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getGuideWorkMode() {
        return 1;
    }

    /**
     * A new array is built on each call, with the voice_info_2 string first and voice_info_3
     * second, each resolved for the context's current configuration.
     */
    @Override
    public String[] getVoiceArr() {
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3)};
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
     * Off in international builds and on in all others.
     */
    @Override
    public boolean supportTimeLapseGallery() {
        return !CalveRelUtils.isIntlBuild();
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0007.zip";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi2_snapshot_device;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
}
