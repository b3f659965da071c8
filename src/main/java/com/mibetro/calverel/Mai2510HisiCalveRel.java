/*
 * Describes a dash cam model with 4G and Bluetooth support as a CalveRel plugin. Building the
 * single instance also starts BluetoothManager with a logger that forwards to LogUtils. The class
 * supplies OTA settings for both the main firmware and the 4G firmware, SIM plugin name and
 * activation images, the 4G card list and a long set of capability flags. Most methods return
 * constants or build fresh objects on each call, so nothing beyond the singleton is shared between
 * calls.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calverel.menu.FullSettingMenu;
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

public class Mai2510HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai2510HisiDashCam";

    private static Mai2510HisiCalveRel sInstance;

    private Mai2510HisiCalveRel(Context ctx) {
        super(ctx);
        // Bluetooth is set up once, when the single instance is built. Any exception is logged
        // and not rethrown, so construction and getInstance still succeed.
        try {
            // The anonymous logger passes the tag and message unchanged to the matching LogUtils
            // level for debug, error and warning output.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    LogUtils.d(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    LogUtils.e(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    LogUtils.w(tag, msg);
                }
            });
        }catch (Exception e){
            LogUtils.e(TAG, "BluetoothManager init failed: " + e);
        }
    }

    /**
     * Because the constructor runs only when sInstance is null, BluetoothManager.init runs once
     * for the life of this static field. Later calls ignore their Context argument.
     */
    public static synchronized Mai2510HisiCalveRel getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai2510HisiCalveRel(ctx);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2510HisiDashCam";
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo result = new SimPluginInfo();
        // Both the name and icon are filled in on each call, and the name string is read from
        // resources through mContext at that time.
        result.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        result.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return result;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // The list holds only the CRASH switch, so no other alarm setting is listed for upload.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2510";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // "FW_DR2510" equals getOtaFName and "DR2510" equals getConfigKey, so those three values
        // must stay in step. The last two arguments are the same pair with a _4G suffix.
        return new OtaConfig(3, "FW_DR2510", "DR2510", "FW_DR2510_4G", "DR2510_4G");
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A510_"};
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        // The single supported entry is module 69001 with type 69.
        DeviceType type = new DeviceType();
        type.setModule(69001);
        type.setType(69);
        supportList.add(type);
        return supportList;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2510;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean support4G() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new FullSettingMenu(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2510_snapshot_device;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return false;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // Creates a new DeviceDetailFragment2 for the given device on each call, with the boolean
        // argument set to true.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // ArrayList keeps insertion order, so the cards come back with P2P first and OUT_POWER
        // last. Reordering these lines reorders the result.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.FENCE);
        list.add(CardGridAdapter.CardType.ALARM);
        list.add(CardGridAdapter.CardType.TRAFFIC);
        list.add(CardGridAdapter.CardType.OUT_POWER);
        return list;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three resource ids in step order. The first is a drawable and the other two are mipmaps.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.mipmap.dc_ic_4g_active_guide_2_dr2510, R.mipmap.dc_ic_4g_active_guide_3_dr2510};
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        // Paired with setLiveVideoStatusbarVisibility, which returns false, so the status bar is
        // reported as supported while that method gives false.
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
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
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public String getConfigKey() {
        // Must match the second argument passed to OtaConfig in getOtaConfig.
        return "DR2510";
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        // The version is a fixed string, returned the same on every call.
        return "V1";
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }
}
