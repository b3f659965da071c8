/*
 * Gives the CalveRel framework fixed answers about one device: feature flags, image resources, a
 * firmware name, an SSID prefix and a one-entry list of module 71002 of type 71. A synchronized
 * singleton keeps the first Context it is given, and every string lookup goes through it. Voice
 * data flows from getVoiceArr, whose four prompts are resolved at call time, into ctrSetVoiceData,
 * which combines them with the name derived from getPlugin. getVoiceString returns that result,
 * while getVoiceStringNew pipe-joins the same array. The channel given to setDeviceChannel is kept
 * for getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR1200SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Variant of Mai1200MstarCalveRel for module 71002. It has the same firmware file name, SSID prefix
 * and settings, but English-keyed voice prompts and its own plugin key.
 */
public class Mai1200MstarCalveRelIntl extends CalveRel{

    private static final String TAG = "Mai1200MstarDashCamIntl";

    private Long mChannel;

    private static Mai1200MstarCalveRelIntl sInstance;

    /**
     * The Context passed on the first call is the one retained. Any later argument is ignored.
     */
    public static synchronized Mai1200MstarCalveRelIntl getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new Mai1200MstarCalveRelIntl(context);
        }
        return sInstance;
    }

    /**
     * Recomputed on each call from getVoiceArr and getPluginName, so resource or key changes show
     * up immediately.
     */
    public String ctrSetVoiceData() {
        return CalveRelUtils.buildVoiceExplain(this.mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Any change to this array flows into both getVoiceString and getVoiceStringNew.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                mContext.getString(R.string.dc_voice_info_4_en_ver2),
                mContext.getString(R.string.dc_voice_info_5_en_ver2)
        };
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 3;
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
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public String getPluginName() {
        // The name is derived from this class's own getPlugin key, not from the
        // Mai1200MstarCalveRel key.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        // Same firmware name as Mai1200MstarCalveRel, including the .lzma suffix.
        return "FW_DR1200.lzma";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1200;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1s_simple_device_icon;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new config object is built on each call. It is the same config type the
        // Mai1200MstarCalveRel class uses.
        return new DR1200SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }

    @Override
    public String getVoiceString(String softwareVersion) {
        // The version argument plays no part, so every firmware version gets identical text.
        return ctrSetVoiceData();
    }

    @Override
    public String getVoiceStringNew() {
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Same prefix as Mai1200MstarCalveRel. Among the values shown, only the module number in
        // supportList differs between the two classes.
        return new String[]{"70mai_M200_"};
    }

    private Mai1200MstarCalveRelIntl(Context context) {
        super(context);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is not used. The latest channel replaces the earlier one and is
        // shared by every holder of the singleton.
        mChannel = channel;
    }

    /**
     * Returns null before setDeviceChannel has been called.
     */
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1200MstarDashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        // A new single-entry list is built on each call. Module 71002 is the value that separates
        // this class from Mai1200MstarCalveRel's 71001.
        List<DeviceType> types = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(71002);
        deviceType.setType(71);
        types.add(deviceType);
        return types;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public boolean userMstarNewCaptureWorkflow() {
        return true;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }
}
