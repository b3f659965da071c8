/*
 * Describes a type 42 device with 4G and optional Bluetooth support to the CalveRel framework.
 * Most overrides are constants: feature flags, image resources, a config key, a firmware name,
 * three SSID prefixes and a two-module list. The private constructor runs once through the
 * synchronized getInstance. It initializes BluetoothManager with a logger that forwards to
 * LogUtils and records success in mBleReady, which supportBLE reports. The 4G overrides supply a
 * card list, a plugin label and three guide images. Voice text goes from getVoiceArr, through
 * getPluginName, into CalveRelUtils.buildVoiceExplain or joinWithPipe.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR1500SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai1500HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai1500HisiDashCam";

    private Long mChannel;

    /**
     * Written only in the constructor and read by supportBLE. It stays false when
     * BluetoothManager.init threw.
     */
    private boolean mBleReady;

    private static Mai1500HisiCalveRel sInstance;

    /**
     * BluetoothManager.init runs only on the first call. A failed init is never retried, because
     * later calls return the cached instance with mBleReady still false.
     */
    public static synchronized Mai1500HisiCalveRel getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new Mai1500HisiCalveRel(context);
        }
        return sInstance;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Five card types in a fixed order, P2P first and TRAFFIC last. A new list is built on
        // each call.
        List<CardGridAdapter.CardType> cards = new ArrayList<>();
        cards.add(CardGridAdapter.CardType.P2P);
        cards.add(CardGridAdapter.CardType.LOC);
        cards.add(CardGridAdapter.CardType.FENCE);
        cards.add(CardGridAdapter.CardType.ALARM);
        cards.add(CardGridAdapter.CardType.TRAFFIC);
        return cards;
    }

    @Override
    public String[] getVoiceArr() {
        // Same six prompts as the non-intl branch of Mai1310MstarCalveRel. There is no
        // build-specific variant here.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    @Override
    public String getVoiceString(String softwareVersion) {
        // The text is built directly instead of through a ctrSetVoiceData helper. softwareVersion
        // is ignored.
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo plugin = new SimPluginInfo();
        // The display name is substituted into the dc_4g_plugin_info format string, so the label
        // follows the getPlugin key. A new object is created on each call.
        plugin.name = mContext.getString(R.string.dc_4g_plugin_info, getPluginName());
        plugin.icon = R.drawable.dc_ic_4g_active_plugin_v1;
        return plugin;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three guide images, in order from the first step to the third.
        return new int[]{R.mipmap.dc_ic_4g_active_guide_1_dr1500, R.mipmap.dc_ic_4g_active_guide_2_dr1500, R.mipmap.dc_ic_4g_active_guide_3_dr1500};
    }

    @Override
    public boolean support4G() {
        // The only class in this package that returns true here.
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getConfigKey() {
        return "DR1500";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1500";
    }

    @Override
    public boolean supportP2PSetting() {
        return false;
    }

    @Override
    public boolean supportP2PLiveV2() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        // Unlike the other classes here, which return a constant false, the answer depends on
        // whether the constructor's init succeeded.
        return mBleReady;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportTirePress() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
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
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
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
    public String getPluginName() {
        // Derived from the getPlugin key, and also used inside simPluginInfo's label.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Three prefixes, where each other class in this package lists one.
        return new String[]{"70mai_M500_", "Hi- 70Mai-M500-", "HiLink-70Mai-M500-"};
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1500;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1500;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new settings config is built on each call around this instance.
        return new DR1500SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1500_snapshot_device;
    }

    /**
     * Any exception from BluetoothManager.init is swallowed, so the instance is still created, but
     * supportBLE then returns false.
     */
    private Mai1500HisiCalveRel(Context context) {
        super(context);
        try {
            // The anonymous logger maps d, e and w to LogUtils debug, error and warn, passing tag
            // and message through unchanged.
            BluetoothManager.init(this.mContext, new BleLog.Logger() {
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
            // Reached only when init returns normally. Any exception skips this line and leaves
            // the default false.
            mBleReady = true;
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored; the latest channel overwrites the earlier one for this single
        // shared instance.
        mChannel = channel;
    }

    public Long getChannel() {
        // Returns null before setDeviceChannel has been called.
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1500HisiDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // Lists modules 42001 and 42003 in that order, both with type 42. The list is rebuilt on
        // each call.
        List<DeviceType> types = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(42001);
        deviceType.setType(42);
        types.add(deviceType);

        deviceType = new DeviceType();
        deviceType.setModule(42003);
        deviceType.setType(42);
        types.add(deviceType);
        return types;
    }
    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public int getGuideWorkMode() {
        // Returns 1, as Mai1300HisCalveRel does, while the Mstar classes return 2.
        return 1;
    }
}
