/*
 * Describes one 4G-capable dash-cam model with a rear camera as a process-wide singleton. The
 * constructor initializes BluetoothManager with a logger that forwards to LogUtils. Most members
 * return fixed flags, resource ids or names. Several build values instead: getOtaConfig pairs the
 * base and 4G firmware names, get4gCardItem and uploadAlarmSettingList build fresh lists, and
 * simPluginInfo and getVoiceArr fetch strings through the context on each call. The channel set by
 * setDeviceChannel is the only per-instance state.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calverel.menu.CalveRelSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 1800 海思平台  calverel 类
 */
public class Mai1800HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai1800HisiDashCam";

    private static Mai1800HisiCalveRel sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances. Only the context from
     * the first call is kept; later context arguments have no effect.
     */
    public static synchronized Mai1800HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1800HisiCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel runs; replaced on every call.
     */
    private Long mChannel;


    private Mai1800HisiCalveRel(Context context) {
        super(context);
        // Any exception from BluetoothManager.init is swallowed without logging. Construction
        // still completes, and a failed setup only shows up when Bluetooth is used later.
        try {
            //noinspection ConstantConditions
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    LogUtils.debug(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    LogUtils.error(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    LogUtils.warn(tag, msg);
                }
            });
        } catch (Exception ignored) {

        }
    }


    @Override
    public boolean support4G() {
        return true;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public boolean supportBLE() {
        return true;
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
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1800";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The first firmware name and model string match getOtaFName and getConfigKey. The second
        // pair adds a "_4G" suffix to each, so renaming the model means updating all five places.
        return new OtaConfig(3, "FW_DR1800", "DR1800", "FW_DR1800_4G", "DR1800_4G");
    }

    /**
     * Builds a new one-element list per call, so the caller owns the result.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(79001);
        type.setType(79);
        supportList.add(type);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "DR1800";
    }

    /**
     * The deviceType argument is ignored; only the channel is stored.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1800HisiDashCam";
    }

    //插件图
    @Override
    public int getPluginIcon() {
        return 0;
    }

    //插件名
    @Override
    public String getPluginName() {
        // Looked up from the getPlugin key, which is the same string as TAG.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    //插件简单图标
    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_dr1800_add_device_pic;
    }

    //插件插图
    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1800;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new CalveRelSettingMenuProvider(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1800_snapshot_device;
    }
    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M800_"};
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;

    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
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
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return true;
    }

    /**
     * voiceFlag is ignored; the text comes from getVoiceArr and the plugin name only.
     */
    @Override
    public String getVoiceString(String voiceFlag) {
        String[] voiceArr = getVoiceArr();
        return CalveRelUtils.buildVoiceExplain(mContext, voiceArr, getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Fetched through the context on each call, so the text follows the current resource
        // configuration. The array always holds six entries.
        String[] voiceArr = new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
        return voiceArr;
    }

    @Override
    public String getVoiceStringNew() {
        String[] voiceArr = getVoiceArr();
        return CalveRelUtils.joinWithPipe(mContext, voiceArr);
    }

    /**
     * A fresh list containing a single entry, CRASH.
     */
    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> uploadList = new ArrayList<>();
        uploadList.add(DeviceSwitch.SwitchDetail.CRASH);
        return uploadList;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    /**
     * Six card types are returned in a fixed order, and a new list is built on each call.
     */
    @Override
    public List<CardType> get4gCardItem() {
        List<CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardType.P2P);
        cardTypes.add(CardType.LOC);
        cardTypes.add(CardType.FENCE);
        cardTypes.add(CardType.ALARM);
        cardTypes.add(CardType.TRAFFIC);
        cardTypes.add(CardType.OUT_POWER);
        return cardTypes;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    /**
     * Three resource ids. The first is a shared common drawable and the other two are
     * model-specific mipmaps.
     */
    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr1800,
                R.mipmap.dc_ic_4g_active_guide_3_dr1800
        };
    }

    /**
     * A new object is built per call, and its name string is resolved through the context at that
     * time.
     */
    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo info = new SimPluginInfo();
        info.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        info.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return info;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    /**
     * Three logo resource ids, always in this order.
     */
    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{
                R.drawable.dc_master_logo_1800,
                R.drawable.dc_master_small_logo_1800,
                R.mipmap.starvis_logo
        };
    }
}
