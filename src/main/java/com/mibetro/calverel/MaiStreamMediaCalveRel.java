/*
 * Describes one camera model as a lazily created singleton built on CalveRel. It gives the device
 * type it accepts, its Wi-Fi SSID prefix, firmware file name, icons, category and order index, and
 * builds its settings menu. It reports rear-camera and rear time-lapse support and no 4G or BLE,
 * and shows a time-lapse gallery only outside international builds. The channel passed to
 * setDeviceChannel is stored on the shared instance and read back through getChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.SettingMenuProvider2;
import app.calverel.menu.StreamMediaSettingConfig;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiStreamMediaCalveRel extends CalveRel {

    private static final String TAG = "MaiStreamMediaCalveRel";
    /**
     * Created on the first getInstance call; the Context from that call stays in use.
     */
    private static MaiStreamMediaCalveRel sInstance;
    private Long mChannel;

    public static synchronized MaiStreamMediaCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiStreamMediaCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Builds a fresh single-entry list per call, so edits by a caller do not reach later calls.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType model = new DeviceType();
        model.setModule(30001);
        model.setType(30);
        types.add(model);
        return types;
    }

    private MaiStreamMediaCalveRel(Context context) {
        super(context);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }


    @Override
    public String getPlugin() {
        return "MAIStreamMediaCalveRel";
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0009;
    }

    @Override
    public int getCalveRelCategory() {
        return 2;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d07_"};
    }

    /**
     * Returns a new provider bound to this instance on every call.
     */
    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new StreamMediaSettingConfig(this);
    }

    /**
     * Ignores deviceType; each call replaces the channel, which is null before the first call.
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
        return "FW_DR0009.zip";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
    }

    /**
     * Resolves the name from the getPlugin key using the inherited mContext.
     */
    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
}
