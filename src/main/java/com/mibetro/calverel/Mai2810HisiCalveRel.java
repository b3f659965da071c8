/*
 * Describes a device model to CalveRel with fixed capability flags, resource ids, firmware and
 * config keys, and voice-guidance text. getInstance lazily builds one instance under the class
 * lock. Its constructor starts Bluetooth with a logger forwarding to LogUtils and drops any
 * exception. 4G is always reported as supported, with no config service lookup. Voice text is
 * produced when getVoiceString calls ctrSetVoiceData, which combines the four lines from
 * getVoiceArr with getPluginName through CalveRelUtils.buildVoiceExplain.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.HisiSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

/**
 * Descriptor for a model that shares type 65 with Mai2810HisiCalveRelIntl. Only the module number
 * in supportList tells the two apart.
 */
public class Mai2810HisiCalveRel extends CalveRel {
    private static final String TAG = Mai2810HisiCalveRel.class.getSimpleName();
    /**
     * Created on the first getInstance call; later Context arguments are ignored.
     */
    private static Mai2810HisiCalveRel sInstance;
    /**
     * Null until setDeviceChannel is first called.
     */
    private Long mChannel;

    /**
     * The class lock keeps concurrent first calls from building two instances and running
     * Bluetooth setup twice.
     */
    public static synchronized Mai2810HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2810HisiCalveRel(context);
        }
        return sInstance;
    }

    private Mai2810HisiCalveRel(Context context) {
        super(context);
        try {
            // The logger routes the library's d, e and w lines to the matching LogUtils levels
            // with tag and message unchanged.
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
        } catch (Exception e) {
            // BLE initialisation failures are ignored
        }
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2810HisiDashCam").
        return "Mai2810HisiDashCam";
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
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
    public String[] getWifiSSidPrefixs() {
        // No trailing underscore, so this prefix is shorter than the A510 one and is the same
        // string the Intl variant uses.
        return new String[]{"70mai_A810"};
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list with CRASH only; the Intl variant of this model also adds DETACH.
        ArrayList<Integer> res = new ArrayList<>();
        res.add(DeviceSwitch.SwitchDetail.CRASH);
        return res;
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
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }


    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean support4G() {
        // Constant true, whereas Mai2810HisiCalveRelIntl asks the IConfigProvide service.
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }


    @Override
    public boolean supportRsPanel() {
        // Among the descriptors in this package, only this one overrides supportRsPanel.
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> res = new ArrayList<>();
        DeviceType mDeviceType = new DeviceType();
        // Module 65002 under type 65; a new one-entry list on each call.
        mDeviceType.setModule(65002);
        mDeviceType.setType(65);
        res.add(mDeviceType);
        return res;
    }


    @Override
    public boolean supportBLE() {
        return true;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // deviceType is not read; the new id overwrites the old one.
        mChannel = channelId;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Three ids in fixed order: the main logo, the small logo, then a shared third mipmap.
        // Code that reads by index depends on this order.
        return new int[]{R.drawable.dc_master_logo_2810, R.drawable.dc_master_small_logo_2810, R.mipmap.starvis_logo};
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810
        };
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo info = new SimPluginInfo();
        info.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        info.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return info;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Five cards, adding FENCE and TRAFFIC to the P2P, LOC and ALARM set that the Intl variant
        // returns.
        List<CardGridAdapter.CardType> cards = new ArrayList<>();
        cards.add(CardGridAdapter.CardType.P2P);
        cards.add(CardGridAdapter.CardType.LOC);
        cards.add(CardGridAdapter.CardType.FENCE);
        cards.add(CardGridAdapter.CardType.ALARM);
        cards.add(CardGridAdapter.CardType.TRAFFIC);
        return cards;
    }

    @Override
    public String getOtaFName() {
        // Same firmware name as the Intl variant.
        return "FW_DR2810";
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2810;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2810_simple_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2810_snapshot_device;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        String[] str = new String[4];
        str[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2);
        str[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_3);
        str[2] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_4);
        str[3] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_5);
        return str;
    }

    public String ctrSetVoiceData() {
        // Rebuilt on every call from freshly read resources and the current plugin name, then
        // turned into a String.
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceString(String s) {
        // The argument s is not read, so every input yields the same text from ctrSetVoiceData.
        return ctrSetVoiceData();
    }


    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new HisiSettingMenuProvider is built around this descriptor on each call.
        return new HisiSettingMenuProvider(this);
    }

    @Override
    public String getConfigKey() {
        // Same config key as Mai2810HisiCalveRelIntl, so both models resolve to one configuration.
        return "DR2810";
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // A new fragment on each call, with the true flag passed through.
        return DeviceDetailFragment2.newInstance(device, true);
    }
}
