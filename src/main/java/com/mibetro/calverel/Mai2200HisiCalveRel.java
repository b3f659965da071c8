/*
 * Describes one 4G-capable dash-cam model as a process-wide singleton. The constructor initializes
 * BluetoothManager with a logger that forwards to LogUtils, and the channel from setDeviceChannel
 * is the only stored state. Most members return fixed flags and resource ids. getVoiceArr supplies
 * two help strings, which getVoiceString joins by hand with blank lines and getVoiceStringNew
 * joins through CalveRelUtils. get4gCardItem, simPluginInfo and simPluginActiveStepRes build new
 * values on each call.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calverel.menu.DR2200SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.SimPluginInfo;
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
 * 2200 海思平台  calverel 类
 */
public class Mai2200HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2200HisiDashCam";

    private static Mai2200HisiCalveRel sInstance;

    /**
     * Synchronized lazy creation: only the first call's context is used, and every later call gets
     * the same object.
     */
    public static synchronized Mai2200HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2200HisiCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel is called; overwritten on each call.
     */
    private Long mChannel;


    private Mai2200HisiCalveRel(Context context) {
        super(context);
        // Exceptions from BluetoothManager.init are swallowed without logging, so the instance is
        // still created and a failed setup only appears when BLE is used.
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
        return 3;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2200";
    }

    /**
     * A new one-element list is built each time, so callers may change it.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(47001);
        type.setType(47);
        supportList.add(type);
        return supportList;
    }

    @Override
    public String getConfigKey() {
        return "DR2200";
    }

    /**
     * Ignores deviceType and keeps only the latest channel.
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
        return "Mai2200HisiDashCam";
    }

    //插件图
    @Override
    public int getPluginIcon() {
        return 0;
    }

    //插件名
    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    //插件简单图标
    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2200;
    }

    //插件插图
    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2200;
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
        return new DR2200SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2200_snapshot_device;
    }
    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_X200_"};
    }

    @Override
    public int getGuideWorkMode() {
        return 3;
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
    public boolean supportRsPanel() {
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
    public String[] getVoiceArr() {
        // Two strings are resolved through the context on each call, so they follow the current
        // configuration.
        String[] voiceArr = new String[]{
                mContext.getString(R.string.dc_voice_help_text1),
                mContext.getString(R.string.dc_voice_help_text3)
        };
        return voiceArr;
    }


    @Override
    public String getVoiceString(String voiceFlag) {
        String[] voiceArrs = getVoiceArr();
        StringBuilder voiceBuilder = new StringBuilder();
        // The early return gives an empty string for null or empty input. Without it, the trim
        // below would call deleteCharAt(-1) on an empty builder and throw.
        if (voiceArrs == null || voiceArrs.length == 0) {
            return voiceBuilder.toString();
        }
        // Each entry is followed by two newlines, so the entries end up separated by a blank line.
        for (String voice : voiceArrs) {
            voiceBuilder.append(voice);
            voiceBuilder.append("\n\n");
        }
        // Removes only the last of the two trailing newlines. For {"A","B"} the builder holds
        // A\n\nB\n\n and the method returns A\n\nB\n.
        voiceBuilder.deleteCharAt(voiceBuilder.length() - 1);
        return voiceBuilder.toString();
    }

    @Override
    public String getVoiceStringNew() {
        String[] voiceArr = getVoiceArr();
        // getVoiceStringNew goes through CalveRelUtils, unlike the hand-built text in
        // getVoiceString.
        return CalveRelUtils.joinWithPipe(mContext, voiceArr);
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    /**
     * Five card types are returned in a fixed order, and a new list is built per call.
     */
    @Override
    public List<CardType> get4gCardItem() {
        List<CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardType.P2P);
        cardTypes.add(CardType.LOC);
        cardTypes.add(CardType.FENCE);
        cardTypes.add(CardType.ALARM);
        cardTypes.add(CardType.TRAFFIC);
        return cardTypes;
    }

    /**
     * A new object is built per call, with its name resolved through the context at that time.
     */
    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo info = new SimPluginInfo();
        info.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        info.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return info;
    }


    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean supportVlog() {
        return true;
    }

    /**
     * Three resource ids. The first is a shared common drawable and the other two are specific to
     * this model.
     */
    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.drawable.dc_ic_4g_active_guide_2_dr2200,
                R.drawable.dc_ic_4g_active_guide_3_dr2200
        };
    }

    /**
     * Independent of supportLiveVideoStatusbar: support is reported as true while this flag
     * returns false.
     */
    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }
}
