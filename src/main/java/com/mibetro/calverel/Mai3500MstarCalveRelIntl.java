/*
 * Describes the second module of the same model to CalveRel, held in one lazily created instance
 * that matches module 68002 of type 68. Voice text goes from four prompts in getVoiceArr through
 * ctrSetVoiceData into CalveRelUtils.buildVoiceExplain, together with the name looked up by this
 * plugin's own key. The other hooks return fixed flags, an OTA file name, an SSID prefix and an
 * Mstar settings menu, and the only mutable state is the channel stored by setDeviceChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.MstarSettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton plugin for module 68002 of device type 68. Apart from the module, the voice prompts
 * and the plugin key, it returns the same values as Mai3500MstarCalveRel.
 */
public class Mai3500MstarCalveRelIntl extends CalveRel {

    /**
     * The simple class name, used as the plugin key; it differs from the domestic plugin's key, so
     * each plugin gets its own name lookup.
     */
    private static final String TAG = Mai3500MstarCalveRelIntl.class.getSimpleName();

    /**
     * Written only inside the synchronized getInstance.
     */
    private static Mai3500MstarCalveRelIntl sInstance;

    /**
     * Null until setDeviceChannel stores a value.
     */
    private Long mChannel;

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored,
     * and synchronization keeps threads from creating two instances.
     */
    public static synchronized Mai3500MstarCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai3500MstarCalveRelIntl(context);
        }

        return sInstance;
    }

    @Override
    public String getPluginName() {
        // Looks up the display name by getPlugin's key, so renaming this class changes the result.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0009;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    public String ctrSetVoiceData() {
        // Combines the four prompts with the plugin name through buildVoiceExplain and returns the
        // text as a String.
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // The four prompts are read from resources on every call; any change to them or to their
        // order changes the text that getVoiceString returns.
        String[] arrs = new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_12_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_13_en)
        };
        return arrs;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private Mai3500MstarCalveRelIntl(Context context) {
        super(context);
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> dcDeviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // The module is written here as a literal; every call returns a new one-entry list.
        deviceType.setModule(68002);
        deviceType.setType(68);
        dcDeviceTypes.add(deviceType);
        return dcDeviceTypes;
    }

    @Override
    public int getCalveRelCategory() {
        return 4;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public String getOtaFName() {
        // Returns the same fixed file name as the domestic plugin, whatever the channel is.
        getDefaultChannel();
        return "FW_DR3500.lzma";
    }


    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportTimeLine() {
        return true;//滑动轴显示
    }


    @Override
    public boolean supportRearCamera() {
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
    public boolean supportRearCamPhoto() {
        return true;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is not read; the new channel replaces any earlier one.
        this.mChannel = channel;
    }

    @Override
    public String getVoiceString(String fr) {
        // fr is not read, so every caller gets the same text.
        return ctrSetVoiceData();
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new MstarSettingConfig(this);
    }

    @Override
    public boolean userMstarNewCaptureWorkflow() {
        return true;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // This is the same prefix that the domestic plugin returns, so the prefix alone does not
        // tell modules 68001 and 68002 apart.
        return new String[]{"70mai_S500_"};
    }

    @Override
    public boolean noSDcardStillWorkOn() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return true;
    }
}
