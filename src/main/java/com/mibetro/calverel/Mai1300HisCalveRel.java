/*
 * Describes a type 38 device family to the CalveRel framework with fixed answers: feature flags,
 * image resources, a firmware name, an SSID prefix and a list of four modules. One synchronized,
 * lazily created instance serves all four modules. Its Context backs the prompt and plugin-name
 * lookups. getVoiceArr only supplies the prompt array, and the inherited voice methods decide how
 * it becomes text. setDeviceChannel stores the channel that getChannel returns.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR1300SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * One plugin serves four modules of type 38. Unlike the Mstar classes it overrides neither
 * voice-string method nor the capture-workflow flag, so those come from CalveRel.
 */
public class Mai1300HisCalveRel extends CalveRel {

    private static final String TAG = "Mai1300HisDashCam";

    private Long mChannel;

    private static Mai1300HisCalveRel sInstance;

    /**
     * Lazy singleton. Only the Context from the first call is used, and later arguments are
     * ignored.
     */
    public static synchronized Mai1300HisCalveRel getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new Mai1300HisCalveRel(context);
        }
        return sInstance;
    }

    /**
     * The same four prompts as Mai1200MstarCalveRel, in the same order.
     */
    @Override
    public String[] getVoiceArr() {
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)
        };
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public int getOrderIndex() {
        // Returns 9, the same value as Mai1500HisiCalveRel; the Mstar classes in this package
        // return 3.
        return 9;
    }

    @Override
    public String getOtaFName() {
        // This name has no file extension, unlike the .lzma names used by the Mstar classes.
        return "FW_DR1300";
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public String getPluginName() {
        // The display name is derived from the getPlugin key, so the two must be changed together.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M300_"};
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1300;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1300;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new settings config is created on each call, wrapping this instance.
        return new DR1300SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1300_snapshot_device;
    }

    private Mai1300HisCalveRel(Context context) {
        super(context);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored, so all four supported modules share one stored channel, and the
        // last call wins.
        mChannel = channel;
    }

    /**
     * Returns null until a channel has been set.
     */
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1300HisDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // Four modules are added in the order 38002, 38001, 38004, 38003, all with type 38. The
        // list is rebuilt on each call, and the same instance answers for every entry.
        List<DeviceType> types = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(38002);
        deviceType.setType(38);
        types.add(deviceType);

        deviceType = new DeviceType();
        deviceType.setModule(38001);
        deviceType.setType(38);
        types.add(deviceType);

        deviceType = new DeviceType();
        deviceType.setModule(38004);
        deviceType.setType(38);
        types.add(deviceType);

        deviceType = new DeviceType();
        deviceType.setModule(38003);
        deviceType.setType(38);
        types.add(deviceType);
        return types;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public int getGuideWorkMode() {
        // Returns 1, as Mai1500HisiCalveRel does; the Mstar classes return 2.
        return 1;
    }
}
