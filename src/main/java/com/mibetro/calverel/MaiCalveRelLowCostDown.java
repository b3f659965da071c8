/*
 * Describes one camera model to the app as a lazily created singleton built on CalveRel. It
 * reports the single device type it accepts, the SSID prefix that marks its Wi-Fi network, its
 * firmware file name, icons and feature flags, and builds its settings menu. setDeviceChannel
 * stores a channel on the shared instance for getChannel to return. getPluginName resolves the
 * display name from the key that getPlugin returns.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.LowCostDownSettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiCalveRelLowCostDown extends CalveRel {

    private static final String TAG = "MaiCalveRelLowCostDown";
    /**
     * Created by the first getInstance call, which keeps the Context given then; Context arguments
     * on later calls are not used.
     */
    private static MaiCalveRelLowCostDown sInstance;
    /**
     * Null until setDeviceChannel runs, and shared by every caller of the singleton.
     */
    private Long mChannel;

    public static synchronized MaiCalveRelLowCostDown getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiCalveRelLowCostDown(context);
        }
        return sInstance;
    }

    /**
     * A fresh one-element list is built on each call, so a caller that edits it does not change
     * later results.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> types = new ArrayList<>();
        DeviceType model = new DeviceType();
        model.setModule(29001);
        model.setType(29);
        types.add(model);
        return types;
    }

    private MaiCalveRelLowCostDown(Context context) {
        super(context);
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }


    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_mailowcost_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0010;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d08_"};
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new LowCostDownSettingConfig(this);
    }

    /**
     * deviceType is ignored and any earlier value is overwritten, so the last call wins.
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
    public String getOtaFName() {
        return "FW_DR0010.lzma";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_low_snapshot_device;
    }

    /**
     * The key is TAG here, so renaming TAG changes the name that is looked up.
     */
    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }
}
