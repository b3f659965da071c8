/*
 * Describes the Mai 1s device: plugin ID and name, firmware file, icons, guide work mode, setting
 * menu, Wi-Fi prefix and three device modules of one type. A single lazily created instance serves
 * the process and stores the last channel given to setDeviceChannel. getVoiceArr returns two
 * English strings in international builds and four strings otherwise, with no channel check.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.Mai1sSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

public class MaiCalveRel1s extends CalveRel {
    private static final String TAG = "MaiDashCam1s";
    private static MaiCalveRel1s sInstance;

    /**
     * Synchronized lazy creation, so the Context from the first call is the one held.
     */
    public static synchronized MaiCalveRel1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiCalveRel1s(context);
        }
        return sInstance;
    }

    private MaiCalveRel1s(Context context) {
        super(context);
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public String getPlugin() {
        return "MAIDashCam1s";
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getOtaFName() {
        // The firmware file name ends in .lzma, unlike the .zip used by Mai4KHisCalveRel.
        return "FW_DR0008.lzma";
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
        return R.mipmap.dc_mai1s_simple_device_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0008;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public int getCalveRelCategory() {
        // Category 1, the same as MaiCalveRel, while Mai4KHisCalveRel and Mai5800HisiCalveRel return
        // 0.
        return 1;
    }

    @Override
    public int getGuideWorkMode() {
        return 1;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new menu provider is built per call and is given this instance.
        return new Mai1sSettingMenuProvider(this);
    }

    @Override
    public String[] getVoiceArr() {
        // Unlike MaiCalveRel, the international branch does not look at the channel code, so every
        // international channel gets the English pair.
        if(CalveRelUtils.isIntlBuild()){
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
        };
    }

    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public List<DeviceType> supportList() {
        // Three modules of type 27 in the order 27001, 27003, 27002, in a new list per call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(27001);
        deviceType.setType(27);
        list.add(deviceType);
        DeviceType deviceType2 = new DeviceType();
        deviceType2.setModule(27003);
        deviceType2.setType(27);
        list.add(deviceType2);
        DeviceType deviceType3 = new DeviceType();
        deviceType3.setModule(27002);
        deviceType3.setType(27);
        list.add(deviceType3);
        return list;
    }

    /**
     * Null until setDeviceChannel runs; the singleton keeps only the most recent channel for all
     * callers.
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
        return new String[]{"examplecam_d06_"};
    }
}
