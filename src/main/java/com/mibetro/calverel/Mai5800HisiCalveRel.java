/*
 * Describes the Mai5800Hisi device: plugin ID, OTA firmware names, icons, Wi-Fi prefix, alarm
 * switches, 4G plugin info, detail fragment and many feature flags. The only instance comes from
 * getInstance, and building it also initializes the Bluetooth manager with a logger that forwards
 * to LogUtils. 4G availability depends only on a registered IConfigProvide service. get4gCardItem,
 * simPluginInfo and simPluginActiveStepRes supply what the 4G screens show. setDeviceChannel
 * stores a channel on the shared instance for getChannel.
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

import app.calverel.menu.DefaultSettingMenuProvider;
import app.calverel.menu.SettingMenuProvider2;

public class Mai5800HisiCalveRel extends CalveRel {

    private static final String TAG = "Mai5800HisiDashCam";
    private static Mai5800HisiCalveRel sInstance;

    /**
     * Synchronized, so the Bluetooth setup in the constructor runs at most once per process
     * through this path.
     */
    public static synchronized Mai5800HisiCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5800HisiCalveRel(context);
        }
        return sInstance;
    }

    private Mai5800HisiCalveRel(Context context) {
        super(context);
        // Any exception from the Bluetooth setup is caught and dropped, so construction still
        // finishes and getInstance still returns an instance.
        try {
            // Each log level is mapped to the matching LogUtils call with the same tag and
            // message.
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
        }
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getPlugin() {
        // The plugin ID depends on CalveRelUtils.isIntlBuild(). getPluginName passes it on, so the
        // name lookup follows the build as well.
        return CalveRelUtils.isIntlBuild() ? "Mai5800HisiDashCamIntl" : "Mai5800HisiDashCam";
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2810_snapshot_device;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Carries both the plain and the 4G firmware names and model codes; the first name is the
        // same string that getOtaFName returns.
        return new OtaConfig(3, "FW_DR5800", "DR5800", "FW_DR5800_4G", "DR5800_4G");
    }

    @Override
    public String getOtaFName() {
        return "FW_DR5800";
    }

    @Override
    public int getPluginIcon() {
        return 0;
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
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2810;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }

    @Override
    public String getConfigKey() {
        // The same string is passed to OtaConfig as the model code.
        return "DR5800";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"examplecam_T800_"};
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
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
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only the crash and detach alarm switches are listed, in a new list built on each call.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        list.add(DeviceSwitch.SwitchDetail.DETACH);
        return list;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new DefaultSettingMenuProvider(this);
    }

    @Override
    public boolean support4G() {
        BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCode();
        // Unlike Mai4800HisiCalveRelIntl, no channel code is checked here. A registered
        // IConfigProvide with 4G enabled is enough, and a missing service gives false.
        IConfigProvide service = RouteNavigator.getService(IConfigProvide.class);
        return service != null && service.isSupport4G();
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Same three cards in the same order as the international Mai4800 variant, in a new list
        // per call.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.ALARM);
        return list;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A fresh object per call, with its name read from resources in the current locale.
        SimPluginInfo pluginInfo = new SimPluginInfo();
        pluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        pluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return pluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three guide images in order: the first is a drawable, the next two are mipmaps.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.mipmap.dc_ic_4g_active_guide_2_dr2810, R.mipmap.dc_ic_4g_active_guide_3_dr2810};
    }

    @Override
    public List<DeviceType> supportList() {
        // One device type: module 87002 of type 87.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(87002);
        deviceType.setType(87);
        list.add(deviceType);
        return list;
    }

    /**
     * Null until setDeviceChannel runs. As a field of the singleton, the last stored channel is
     * seen by every caller.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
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
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // Returns a new DeviceDetailFragment2 per call, passing the device and true.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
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
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }
}
