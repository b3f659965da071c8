/*
 * Describes a device model to CalveRel with mostly fixed flags, resource ids and keys, closely
 * matching Mai2810HisiCalveRel. It differs in a few ways: support4G asks the routed IConfigProvide
 * service at call time, the alarm list adds DETACH, and the alarm API version is V2. It also turns
 * off official SIM and navigation routes and has no voice text or master logos. getInstance builds
 * one instance per process under the class lock, and the constructor starts Bluetooth and drops
 * any exception. setDeviceChannel feeds getChannel through mChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.HisiSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

/**
 * Descriptor that shares type 65 with Mai2810HisiCalveRel and is told apart by module 65001. 4G
 * here depends on the config service.
 */
public class Mai2810HisiCalveRelIntl extends CalveRel {
    private static final String TAG = Mai2810HisiCalveRelIntl.class.getSimpleName();
    /**
     * Set once by getInstance; the Context from the first call is kept for all later callers.
     */
    private static Mai2810HisiCalveRelIntl sInstance;
    /**
     * Null until setDeviceChannel is first called.
     */
    private Long mChannel;

    /**
     * The class lock prevents two instances, and two Bluetooth setups, when threads race on first
     * use.
     */
    public static synchronized Mai2810HisiCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2810HisiCalveRelIntl(context);
        }
        return sInstance;
    }

    private Mai2810HisiCalveRelIntl(Context context) {
        super(context);
        try {
            // The logger forwards the library's d, e and w lines to LogUtils at the same levels.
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
        // Key used by getPluginName and by every check of this model ("Mai2810HisiDashCamIntl").
        return "Mai2810HisiDashCamIntl";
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
    public boolean supportOfficialSim() {
        // Turned off here, as in Mai2510HisiCalveRelIntl, while the 2810 domestic descriptor keeps
        // the inherited answer.
        return false;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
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
        // Identical prefix to Mai2810HisiCalveRel, so the SSID alone cannot separate the two
        // variants.
        return new String[]{"70mai_A810"};
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A fresh list on each call, in the order CRASH then DETACH.
        ArrayList<Integer> res = new ArrayList<>();
        res.add(DeviceSwitch.SwitchDetail.CRASH);
        res.add(DeviceSwitch.SwitchDetail.DETACH);
        return res;
    }


    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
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
        BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCode();
        // The service is fetched on each call; if none is registered, the result is false rather
        // than an exception.
        IConfigProvide mConfigProvide = RouteNavigator.getService(IConfigProvide.class);
        return mConfigProvide != null && mConfigProvide.isSupport4G();
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> res = new ArrayList<>();
        DeviceType mDeviceType = new DeviceType();
        mDeviceType.setModule(65001);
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
        // deviceType is not read; each call overwrites the stored id.
        mChannel = channelId;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // The same three guide images as Mai2810HisiCalveRel, in the same order.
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
        List<CardGridAdapter.CardType> cards = new ArrayList<>();
        // Three cards, without the FENCE and TRAFFIC cards the domestic variant shows.
        cards.add(CardGridAdapter.CardType.P2P);
        cards.add(CardGridAdapter.CardType.LOC);
        cards.add(CardGridAdapter.CardType.ALARM);
        return cards;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        // Returns V2; Mai2810HisiCalveRel does not override this method.
        return "V2";
    }

    @Override
    public String getOtaFName() {
        // Shares this firmware name with Mai2810HisiCalveRel.
        return "FW_DR2810";
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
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
    public SettingMenuProvider2 getSettingConfig() {
        // Same menu provider type as the domestic variant; a new one on each call.
        return new HisiSettingMenuProvider(this);
    }

    @Override
    public String getConfigKey() {
        // Same key as Mai2810HisiCalveRel, so both variants read one configuration.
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
