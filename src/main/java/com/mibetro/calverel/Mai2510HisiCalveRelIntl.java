/*
 * Describes one device model to the shared CalveRel code. Most overrides return a fixed capability
 * flag, resource id or key string. Two are worked out at call time: support4G asks the routed
 * IConfigProvide service, and getPluginName resolves a display name from getPlugin. getInstance
 * builds one instance per process under the class lock, and its constructor starts Bluetooth with
 * a logger that forwards to LogUtils. setDeviceChannel stores a channel id in mChannel, and
 * getChannel returns it; it reads null until the first call.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import app.calverel.menu.FullSettingMenu;
import app.calverel.menu.SettingMenuProvider2;

public class Mai2510HisiCalveRelIntl extends CalveRel {
    private static final String TAG = Mai2510HisiCalveRelIntl.class.getSimpleName();
    /**
     * Set on the first getInstance call, so the Context from that first call is the one every
     * later caller shares; the Context argument of later calls is ignored.
     */
    private static Mai2510HisiCalveRelIntl sInstance;
    /**
     * Null until setDeviceChannel runs; only the id is kept, never the DeviceType passed with it.
     */
    private Long mChannel;

    /**
     * Synchronized on the class, so two threads racing on first use cannot each build an instance
     * and each run BluetoothManager.init.
     */
    public static synchronized Mai2510HisiCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2510HisiCalveRelIntl(context);
        }
        return sInstance;
    }

    private Mai2510HisiCalveRelIntl(Context context) {
        super(context);
        // Any BLE setup exception is caught and logged so construction still succeeds. BLE may then be
        // unusable while supportBLE still returns true.
        try {
            // The anonymous logger sends the library's d, e and w calls to the LogUtils debug,
            // error and warn levels, with tag and message unchanged.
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
            // BLE initialisation failures are logged
            LogUtils.error(TAG, "BluetoothManager init failed: " + e);
        }
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2510HisiDashCamIntl").
        return "Mai2510HisiDashCamIntl";
    }

    @Override
    public int getOrderIndex() {
        // Same index 9 as the other descriptors in this package, so ordering by this value alone
        // does not separate them.
        return 9;
    }

    @Override
    public String getPluginName() {
        // The lookup key comes from getPlugin, so changing that string also changes which name is
        // resolved.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportOfficialSim() {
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
        // The trailing underscore is part of the prefix, unlike the 2810 descriptors, whose prefix
        // has none.
        return new String[]{"70mai_A510_"};
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call, so a caller may change it without affecting later results; only
        // CRASH is listed, whereas Mai2810HisiCalveRelIntl also adds DETACH.
        ArrayList<Integer> res = new ArrayList<>();
        res.add(DeviceSwitch.SwitchDetail.CRASH);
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
        // Looked up on every call rather than cached, so the answer follows whichever config
        // service is registered at that moment. A missing service gives false instead of a
        // NullPointerException.
        IConfigProvide mConfigProvide = RouteNavigator.getService(IConfigProvide.class);
        return mConfigProvide != null && mConfigProvide.isSupport4G();
    }

    @Override
    public List<DeviceType> supportList() {
        // The single entry pairs module 69002 with type 69; editing either number changes which
        // device identity this descriptor lists.
        List<DeviceType> res = new ArrayList<>();
        DeviceType mDeviceType = new DeviceType();
        mDeviceType.setModule(69002);
        mDeviceType.setType(69);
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
        // deviceType is not read; each call overwrites the previously stored id.
        mChannel = channelId;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three steps in this order: a common first image shared with the 2810 descriptors, then
        // two images specific to this model.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2510,
                R.mipmap.dc_ic_4g_active_guide_3_dr2510
        };
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo info = new SimPluginInfo();
        // The name is read from resources on each call, so it follows the current configuration of
        // mContext; each call returns a new SimPluginInfo.
        info.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        info.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return info;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // A fresh list on each call, in the order P2P, LOC, ALARM; FENCE and TRAFFIC are not
        // included here.
        List<CardGridAdapter.CardType> cards = new ArrayList<>();
        cards.add(CardGridAdapter.CardType.P2P);
        cards.add(CardGridAdapter.CardType.LOC);
        cards.add(CardGridAdapter.CardType.ALARM);
        return cards;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2510";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The leading 3 is passed as is. The four strings pair a firmware name and key with their
        // _4G variants, and the first one matches getOtaFName.
        return new OtaConfig(3, "FW_DR2510", "DR2510", "FW_DR2510_4G", "DR2510_4G");
    }

    @Override
    public boolean supportPlugin4gOta(){
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2510;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2510_snapshot_device;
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
        // A new FullSettingMenu is built around this descriptor on each call, so no menu state
        // carries over between calls.
        return new FullSettingMenu(this);
    }

    @Override
    public String getConfigKey() {
        // Same text as the key used in getOtaConfig, so keep the two in step when renaming.
        return "DR2510";
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // A new fragment on each call; the true flag is passed to the factory unchanged, as in
        // both 2810 descriptors.
        return DeviceDetailFragment2.newInstance(device, true);
    }

}
