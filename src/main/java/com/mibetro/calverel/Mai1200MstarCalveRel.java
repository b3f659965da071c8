/*
 * Describes one dash-cam model to the shared CalveRel framework, mostly through constant
 * overrides: feature flags, image resources, a firmware file name, an SSID prefix and a
 * supported-device list with one entry. A synchronized, lazily created singleton passes its
 * Context to CalveRel, and the string lookups read it through mContext. Voice text follows one
 * path: getVoiceArr resolves four prompts, getPluginName turns the getPlugin key into a display
 * name, and ctrSetVoiceData hands both to CalveRelUtils.buildVoiceExplain. getVoiceStringNew
 * pipe-joins the same array instead. setDeviceChannel stores a channel that getChannel reads back.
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
 * Device plugin for module 71001 of type 71. Mai1200MstarCalveRelIntl differs only in its voice
 * prompts, its plugin key and module 71002.
 */
public class Mai1200MstarCalveRel extends CalveRel{

    private static final String TAG = "Mai1200MstarDashCam";

    private Long mChannel;

    private static Mai1200MstarCalveRel sInstance;

    /**
     * Only the Context from the first call is kept. Later calls ignore their argument and return
     * the cached instance.
     */
    public static synchronized Mai1200MstarCalveRel getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new Mai1200MstarCalveRel(context);
        }
        return sInstance;
    }

    /**
     * The text is rebuilt on every call, so it reflects the string resources at call time.
     * getVoiceString returns this result.
     */
    public String ctrSetVoiceData() {
        return CalveRelUtils.buildVoiceExplain(this.mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // A new array is built on each call. Both voice-string methods read this same array, so
        // editing, adding or reordering a prompt changes both outputs.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)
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
        // The name is looked up from the getPlugin key. Changing that key therefore also changes
        // the name embedded in the voice explanation.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        // The name carries an .lzma suffix, which the Mai1300 and Mai1500 classes leave off.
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
        // A new config object is created on each call, wrapping this singleton.
        return new DR1200SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }

    @Override
    public String getVoiceString(String softwareVersion) {
        // softwareVersion is ignored, so every firmware version gets the same text.
        return ctrSetVoiceData();
    }

    @Override
    public String getVoiceStringNew() {
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M200_"};
    }

    private Mai1200MstarCalveRel(Context context) {
        super(context);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored and each call overwrites the previous channel. Because the
        // instance is a singleton, all callers share that one value.
        mChannel = channel;
    }

    /**
     * Returns null until setDeviceChannel has been called.
     */
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1200MstarDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh one-element list is built on each call, so a caller that changes it does not
        // affect later results.
        List<DeviceType> types = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(71001);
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
