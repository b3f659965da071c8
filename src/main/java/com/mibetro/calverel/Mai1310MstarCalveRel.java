/*
 * Describes a type 83 device to the CalveRel framework, mostly through constant feature flags,
 * image resources, a firmware name and an SSID prefix. A synchronized, lazily created singleton
 * keeps the Context used for string lookups. getVoiceArr and supportList each consult
 * CalveRelUtils.isIntlBuild on every call rather than caching it. The prompt set and the module
 * number therefore come from the same flag. Voice text goes from getVoiceArr and getPluginName
 * into buildVoiceExplain through ctrSetVoiceData, or into joinWithPipe for getVoiceStringNew.
 * setDeviceChannel keeps a channel for getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR1310SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves both builds. The module number and the voice prompts are picked by
 * CalveRelUtils.isIntlBuild when they are requested.
 */
public class Mai1310MstarCalveRel extends CalveRel{

    private static final String TAG = "Mai1310MstarDashCam";

    private Long mChannel;

    private static Mai1310MstarCalveRel sInstance;

    /**
     * The first caller's Context is kept, and later arguments are ignored.
     */
    public static synchronized Mai1310MstarCalveRel getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new Mai1310MstarCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Rebuilt on every call, so a change in isIntlBuild also changes which prompts appear in the
     * text.
     */
    public String ctrSetVoiceData() {
        return CalveRelUtils.buildVoiceExplain(this.mContext, getVoiceArr(), getPluginName()).toString();
    }

    /**
     * Both branches return six entries. The international branch uses English-keyed strings, plus
     * one ver2 string shared with Mai1200MstarCalveRelIntl. Keep the counts equal if a prompt is
     * added to one branch.
     */
    @Override
    public String[] getVoiceArr() {
        if (CalveRelUtils.isIntlBuild()) {
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                    mContext.getString(R.string.dc_voice_info_4_en_ver2),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),
                    mContext.getString(R.string.dc_voice_info_13_en),
                    mContext.getString(R.string.dc_voice_info_14_en)
            };
        } else {
            // The non-intl branch is the four Mai1200MstarCalveRel prompts followed by info_6 and
            // info_7.
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
            };
        }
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
    public boolean noSDcardStillWorkOn() {
        // Besides the flags Mai1200MstarCalveRel also sets, this class returns true here, in
        // supportLiveVideoStatusbar and in setLiveVideoStatusbarVisibility.
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public String getPluginName() {
        // The name depends on the getPlugin key, which is the same for both builds.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        // This name uses the .lzma suffix, like the Mai1200 classes.
        return "FW_DR1310.lzma";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1310;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1310_simple_device_icon;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new settings config is created on each call, wrapping this singleton.
        return new DR1310SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1310_snapshot_device;
    }

    @Override
    public String getVoiceString(String softwareVersion) {
        // softwareVersion is not used; the text depends only on the build flag and resources.
        return ctrSetVoiceData();
    }

    @Override
    public String getVoiceStringNew() {
        // Pipe-joins the same array that ctrSetVoiceData reads, so both methods always use the
        // same branch of prompts.
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // One prefix serves both builds; only the module number changes.
        return new String[]{"70mai_M310_"};
    }

    private Mai1310MstarCalveRel(Context context) {
        super(context);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored. One channel is stored for the singleton, and each
        // call overwrites it.
        mChannel = channel;
    }

    /**
     * Null until setDeviceChannel runs.
     */
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1310MstarDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // For example, an international build lists module 83002 and any other build lists 83001.
        // Only one of the two appears per build, always with type 83.
        deviceType.setModule(CalveRelUtils.isIntlBuild()?83002:83001);
        deviceType.setType(83);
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
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public int getGuideWorkMode() {
        // Returns 2, matching the Mai1200 Mstar classes.
        return 2;
    }
}
