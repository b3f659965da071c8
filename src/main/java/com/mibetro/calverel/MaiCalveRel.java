/*
 * Describes the Mai device: plugin ID and name, icons, config key, guide work mode, Wi-Fi prefix,
 * setting menu and the one device type it handles. The single instance from getInstance also holds
 * the last channel set through setDeviceChannel. getVoiceArr chooses voice guide strings by build
 * type and, in international builds, by the app's channel code.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.CameraNetwork;
import app.calverel.menu.SettingMenuProvider2;

public class MaiCalveRel extends CalveRel {
    private static final String TAG = "MaiCalveRel";
    private static MaiCalveRel sInstance;

    /**
     * Synchronized lazy creation, so only the first caller's Context is kept.
     */
    public static synchronized MaiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiCalveRel(context);
        }
        return sInstance;
    }

    private MaiCalveRel(Context context) {
        super(context);
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public String getPlugin() {
        return "MAICalveRel";
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new CameraNetwork menu provider is built per call and bound to this instance.
        return new CameraNetwork(this);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai_simple_device_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0002;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }


    @Override
    public String getConfigKey() {
        return "DR0002";
    }

    @Override
    public int getGuideWorkMode() {
        return 1;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_snapshot_device;
    }

    @Override
    public String[] getVoiceArr() {
        // International builds get two strings, and other builds get six.
        if(CalveRelUtils.isIntlBuild()){
            long channelCode = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCode();
            // Channel 2001009 or 2001010 selects the Russian pair; any other channel, for example
            // 2001004, gets the English pair.
            if (channelCode == 2001009L ||channelCode == 2001010L)
                return new String[]{
                        mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_ru),
                        mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ru),
                };
            else
                return  new String[]{
                        mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_en),
                        mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                };
        }
        return  new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
        };
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public List<DeviceType> supportList() {
        // One device type: module 8001 of type 8, in a fresh list per call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(8001);
        deviceType.setType(8);
        list.add(deviceType);
        return list;
    }

    /**
     * Null until setDeviceChannel runs, and the shared instance keeps only the latest value.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"examplecam_d01_"};
    }
}
