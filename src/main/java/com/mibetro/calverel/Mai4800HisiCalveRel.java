/*
 * Describes a device model that the code flags for 4G and BLE to CalveRel, held in one lazily
 * created instance whose constructor also initializes BluetoothManager with a logger that forwards
 * to LogUtils. It matches module 86001 of type 86 and supplies OTA data, SIM activation images and
 * info, alarm switches, 4G card items, a detail fragment and a Hisi settings menu. Voice text
 * starts from getVoiceArr and has three forms: comma-joined for the guide, an explanation built
 * through CalveRelUtils for settings, and a pipe join in getVoiceStringNew; getVoiceString chooses
 * between the first two by module key. The channel set by setDeviceChannel is the only mutable
 * field.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calverel.menu.HisiSettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.model.config.OtaConfig;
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

/**
 * Unlike the two Mstar plugins, the constructor and the channel are protected so that subclasses
 * can reuse them, but getInstance only ever creates this class.
 */
public class Mai4800HisiCalveRel extends CalveRel {

    private static final String TAG = Mai4800HisiCalveRel.class.getSimpleName();
    /**
     * Written only inside the synchronized getInstance.
     */
    private static Mai4800HisiCalveRel sInstance;

    /**
     * Creates the instance on the first call and later returns that same instance, ignoring the
     * context it is passed.
     */
    public static synchronized Mai4800HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4800HisiCalveRel(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel stores a value; subclasses can read it directly.
     */
    protected Long mChannel;

    protected Mai4800HisiCalveRel(Context context) {
        super(context);

        // Any exception from init is caught and dropped, so construction and getInstance still
        // succeed even if init did not complete.
        try {
            // BluetoothManager.init runs on each constructor call, including calls made through
            // subclass constructors.
            BluetoothManager.init(this.mContext, new BleLog.Logger() {
                @Override
                public void d(String TAG, String msg) {
                    // The TAG parameter hides the class constant, so each message keeps the tag
                    // its caller passed; each log level maps to the matching LogUtils method.
                    LogUtils.d(TAG, msg);
                }

                @Override
                public void e(String TAG, String msg) {
                    LogUtils.e(TAG, msg);
                }

                @Override
                public void w(String TAG, String msg) {
                    LogUtils.w(TAG, msg);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> dcDeviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Every call returns a new one-entry list for module 86001 of type 86.
        deviceType.setModule(86001);
        deviceType.setType(86);
        dcDeviceTypes.add(deviceType);
        return dcDeviceTypes;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three drawables in a new array, in this fixed order.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.drawable.dc_ic_4g_active_guide_2_dr4800, R.drawable.dc_ic_4g_active_guide_3_dr4800};
    }

    @Override
    public int getCalveRelCategory() {
        return 3;
    }

    @Override
    public String getConfigKey() {
        return "DR4800";
    }

    @Override
    public int getGuideWorkMode() {
        return 3;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The second and third arguments match getOtaFName and getConfigKey; the last two are the
        // same names with a _4G suffix.
        return new OtaConfig(3, "FW_DR4800", "DR4800", "FW_DR4800_4G", "DR4800_4G");
    }

    @Override
    public String getOtaFName() {
        // Must stay equal to the file name given in getOtaConfig.
        return "FW_DR4800";
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by the guide's checks of this model.
        return "Mai4800HisiDashCam";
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
        return R.mipmap.dc_ic_add_device_dr4800;
    }

    @Override
    public String getPluginName() {
        // getPlugin returns a fixed literal here rather than the class name, so renaming the class
        // does not change the name lookup.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr4800;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_4800_snapshot_device;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A new object on each call, holding a localized name and a drawable id.
        SimPluginInfo simInfo = new SimPluginInfo();
        simInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simInfo;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean support4G() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call, holding CRASH and then DETACH.
        ArrayList<Integer> switchList = new ArrayList<>();
        switchList.add(DeviceSwitch.SwitchDetail.CRASH);
        switchList.add(DeviceSwitch.SwitchDetail.DETACH);
        return switchList;
    }

    public String ctrGuideVoiceData() {
        String[] arr = getVoiceArr();
        StringBuilder result = new StringBuilder();
        // A null or empty array skips the loop, so the result is an empty string.
        if (arr != null && arr.length != 0) {
            String a;
            for (String s : arr) {
                a = s;
                result.append(a).append(",");
            }

            // Drops the comma after the last prompt: prompts A and B build "A,B," and end as
            // "A,B". A null element is appended as the text null.
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    public String ctrSetVoiceData() {
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        // Passes the same prompt array to CalveRelUtils.joinWithPipe.
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public String getVoiceString(String fr) {
        // fr must not be null, because a switch on a null String throws NullPointerException; an
        // unknown key returns an empty string.
        switch (fr) {
            case "VoiceSetModule":
                return this.ctrSetVoiceData();
            case "VoiceGuideModule":
                return this.ctrGuideVoiceData();
            default:
                return "";
        }
    }

    @Override
    public String[] getVoiceArr() {
        // Fourteen prompts are read from resources on every call, and every voice form built from
        // this array keeps this order.
        String[] arrs = new String[]{this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_3), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_7), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_5), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_8),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_9), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_14),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_15), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_16),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_18), this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_19),
                this.mContext.getString(R.string.dc_70mai_device_guide_voice_info_17)};
        return arrs;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // Creates a new fragment on every call.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // Creates a new HisiSettingConfig bound to this plugin on every call.
        return new HisiSettingConfig(this);
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // A single prefix in a new array.
        return new String[]{"70mai_X800_"};
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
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
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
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
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is not read; the new channel replaces any earlier one.
        mChannel = channel;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean support4GAnalyst() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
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
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // A new list on each call, holding six card types in the order they are added.
        List<CardGridAdapter.CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardGridAdapter.CardType.P2P);
        cardTypes.add(CardGridAdapter.CardType.LOC);
        cardTypes.add(CardGridAdapter.CardType.FENCE);
        cardTypes.add(CardGridAdapter.CardType.ALARM);
        cardTypes.add(CardGridAdapter.CardType.TRAFFIC);
        cardTypes.add(CardGridAdapter.CardType.OUT_POWER);
        return cardTypes;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportVlog() {
        return true;
    }
}
