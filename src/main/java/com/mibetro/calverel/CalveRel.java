/*
 * Base class for one family of device plugins. It turns rows of the local DeviceDatabase into
 * PlatformDevice objects, opens the bind, upgrade and diagnosis screens, and sends delete,
 * bind-to-car and report requests to server calls, updating the database in their callbacks.
 * Subclasses give the category, icons and BLE and 4G support through abstract methods, and can
 * override the many feature flags, which have fixed defaults. Device lists are queried through
 * supportList(), so each plugin sees only the types it declares. OTA results are cached per device
 * id in mOtaInfoList, and the batch jobs walk their device list one device at a time from each
 * callback.
 */
package com.mibetro.calverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.interactor.offlineDeviceApi.AddUpdateDevice2;
import com.mibetro.calverel.interactor.offlineDeviceApi.BindAccountCar;
import com.mibetro.calverel.interactor.offlineDeviceApi.DebindAccountCar;
import com.mibetro.calverel.interactor.offlineDeviceApi.DeleteDevice;
import com.mibetro.calverel.interactor.offlineDeviceApi.ReportStatistics;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.NotifyMsgParser;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DeviceVersionInfo;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.model.config.ConfigModel;
import com.mibetro.calverel.model.config.CalveRelConfigModel;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.bind.BleStepOneActivity;
import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.ui.helper.DeviceStatusHelper;
import com.mibetro.calverel.ui.helper.QrCodeBindHelper;
import com.mibetro.calverel.ui.view.CalveRelSnapshotView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.DeviceFeature;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;

import java.util.ArrayList;
import java.util.List;


import io.reactivex.functions.BiFunction;
import functions.Consumer;
import functions.Mapper;
import functions.ThrowingRunnable;

import callback.ResultCallback;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

import app.calverel.menu.SettingMenuProvider2;

public abstract class CalveRel extends IPlatformPlugin {

    /**
     * Static, so it is shared by every CalveRel plugin. It is set by the first parseConfigJson call
     * that finds a non-empty "calveRel" entry and is never replaced after that.
     */
    private static CalveRelConfigModel mCalveRelConfigModel;

    /**
     * Always the application context, set once in the constructor, so this long-lived plugin never
     * keeps an Activity alive.
     */
    Context mContext;

    /**
     * Per-plugin config. Only parseConfigJson sets it, and only when the JSON under getConfigKey()
     * parses to a non-null model. Until then getConfigModel() returns null.
     */
    private ConfigModel mConfigModel;

    public CalveRel(Context context) {
        super();
        mContext = context.getApplicationContext();
        // This runs before any subclass constructor body, so subclass fields are still unset when
        // the manager receives this instance.
        CalveRelManager.getInstance(context).addCalveRel(this);
    }

    @Override
    public void addDevice(Context context) {
        // The flow is chosen by supportBLE(). Both flows get this plugin and its category so the
        // next screens know which device family is being added.
        if (supportBLE()) {
            BleStepOneActivity.start(context, this, getCalveRelCategory());
        } else {
            StepOneActivity.startWithPlugin(context, this, getCalveRelCategory());
        }
    }
    @Override
    public void bindBleDevice(Context context, BleDevice bleDevice) {
        // The extras describe the scanned beacon for BleBindActivity. The channel is widened to
        // long here, so the receiver has to read it as a long extra.
        Intent intent = new Intent(context, BleBindActivity.class);
        intent.putExtra("plugin", getPlugin());
        intent.putExtra("category", getCalveRelCategory());
        intent.putExtra("ble_device_type", bleDevice.deviceType);
        intent.putExtra("ble_device_model", bleDevice.deviceModel);
        intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
        intent.putExtra("ble_device_mac", bleDevice.getAddress());
        intent.putExtra("category", getCalveRelCategory());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Mapper<ScanResult, BleDevice> bleScanResultRecognizer() {
        // A non-BLE plugin returns null here, so the scanner gets no recognizer at all rather than
        // one that rejects everything.
        if (supportBLE()) {
            return new Mapper<ScanResult, BleDevice>() {
                @Override
                public BleDevice apply(ScanResult scanResult) throws Exception {
                    // The (type, module) pairs are rebuilt from supportList() for every scan
                    // result, so the recognizer always matches the current support list.
                    List<DeviceType> supportList = supportList();
                    List<Pair<Integer, Integer>> typeAndDeviceArr = new ArrayList<>();
                    for (DeviceType deviceType : supportList) {
                        typeAndDeviceArr.add(new Pair<Integer, Integer>(deviceType.getType(), deviceType.getModule()));
                    }
                    UnboundBeaconRecognizer mBeaconRecognizer =
                            new UnboundBeaconRecognizer(typeAndDeviceArr);
                    // The result is null when the beacon matches none of the pairs or when its BT
                    // MAC is already stored (see UnboundBeaconRecognizer).
                    BleDevice bleDevice = mBeaconRecognizer.recognize(scanResult);
                    if (bleDevice != null) {
                        // A second filter: the beacon's channel must also be accepted by
                        // CalveRelUtils.isDeviceSupported for this plugin, or the device is
                        // dropped.
                        if (CalveRelUtils.isDeviceSupported(bleDevice.deviceChannel, CalveRel.this)) {
                            return bleDevice;
                        }
                        return null;
                    } else {
                        return null;
                    }
                }
            };
        }
        return null;
    }

    @Override
    public void checkDeviceOta(Consumer<Boolean> resultCallback) {
        // Checks every stored device of the supported types, starting at index 0. The callback
        // gets true once all of them succeed, or false at the first failure.
        checkDeviceOta(DeviceDatabase.getInstance(mContext).queryDevices(supportList()), 0, resultCallback);
    }

    /**
     * The match is by substring, not prefix. For example, a quoted SSID such as "\"CAM_01\"" still
     * matches an entry "CAM_". A null or empty SSID never matches.
     */
    public boolean compareWifiSSid(String ssid) {
        if (TextUtils.isEmpty(ssid))
            return false;
        for (String ssidPrefix : getWifiSSidPrefixs()) {
            if (ssid.contains(ssidPrefix))
                return true;
        }
        return false;
    }

    /**
     * Returns null for a null row. Otherwise it copies the fields one to one, except two: the name
     * comes from the display-name helper, and the stored Wi-Fi MAC becomes the BSSID.
     */
    public PlatformDevice convertDevice(DBDevice dbDevice) {
        if (dbDevice == null) {
            return null;
        }
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        device.setName(CalveRelUtils.getDeviceDisplayName(dbDevice));
        device.setAccountCarId(dbDevice.getAccountCarId());
        device.setPlugin(getPlugin());
        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());
        device.setBssid(dbDevice.getWifiMac());
        return device;
    }

    @Override
    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg notifyMsg) {
        // A DeviceType is built from the message's module and type, and contains() relies on
        // DeviceType equality. Messages for types outside supportList() return null, meaning this
        // plugin does not handle them.
        DeviceType cameraType = new DeviceType();
        cameraType.setModule(notifyMsg.getDeviceModule());
        cameraType.setType(notifyMsg.getDeviceType());
        if (supportList().contains(cameraType)) {
            return NotifyMsgParser.parseHandler(notifyMsg, getPlugin());
        }
        return null;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, final PlatformDevice platformDevice, final functions.ResultCallback<Boolean, String> callback) {
        // The id sent to the server is the one read back from the stored row, not the one on the
        // PlatformDevice.
        final String deviceId = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId()).getDeviceId();
        new DebindAccountCar(mContext, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String message) {
                // An exception thrown by the caller's callback is caught and printed here, so it
                // never escapes into the request's callback code. The same pattern is used in
                // every callback in this class.
                try {
                    callback.onResult(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).debindAccountCar(deviceId, accountCarId);
    }

    @Override
    public void deleteDevice(PlatformDevice platformDevice, final functions.ResultCallback<Boolean, String> callback) {
        // There are three paths. With no stored row, the delete succeeds at once. A local-only row
        // is removed without a server call. Any other row is removed locally only after the server
        // answers.
        final DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        if (dbDevice == null) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // getLocalData() is a Boolean. The null check avoids an unboxing exception, and null
        // counts as not local.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            // Removes the cached OTA pair, the database row and the device's stored tips, the same
            // three steps the server path performs.
            mOtaInfoList.remove(dbDevice.getDeviceId());
            DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            CalveRelUtils.clearDeviceTips(mContext, dbDevice.getDeviceId());
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        new DeleteDevice(mContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                    // This cleanup runs on every server response, whatever its Boolean value. The
                    // value goes on to the caller together with the delete_fail string.
                    mOtaInfoList.remove(dbDevice.getDeviceId());
                    DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    CalveRelUtils.clearDeviceTips(mContext, dbDevice.getDeviceId());
                    try {
                        callback.onResult(response, mContext.getString(R.string.delete_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }

            @Override
            public void onError(int code, String message) {
                // On a server error nothing is removed locally, so the device stays listed.
                try {
                    callback.onResult(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).deleteDevice(dbDevice);
    }

    @Override
    public void deleteDevices() {
        // The cache is per instance and only ever holds this plugin's device ids, so clearing all
        // of it matches deleting every device of the supported types.
        mOtaInfoList.clear();
        DeviceDatabase.getInstance(mContext).deleteDevicesOfTypes(supportList());
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice platformDevice, int bindType, final functions.ResultCallback<Boolean, String> callback) {
        // The request is only sent here and the method returns true straight away. The real result
        // arrives later through the callback.
        final String deviceId = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId()).getDeviceId();
        new BindAccountCar(mContext, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String message) {
                try {
                    callback.onResult(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).bindAccountCar(deviceId, accountCarId, bindType);
        return true;
    }

    @Override
    public void disconnectDeviceIfneed() {
        // This acts only when the phone is on Wi-Fi and the SSID matches one of this plugin's
        // entries. It then unbinds the process from that network and starts the async Wi-Fi task
        // with the SSID.
        if (WifiNetworkUtils.hasWifiNetwork(mContext)) {
            WifiInfo info = WifiNetworkUtils.getWifiInfo(mContext);
            String wifiSSid = info != null ? info.getSSID() : null;
            if (compareWifiSSid(wifiSSid)) {
                WifiNetworkUtils.unbindProcessFromNetwork(mContext);
                CalveRelUtils.runAsyncWifiTask(mContext, wifiSSid);
            }
        }
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // Returns null when no row has this id, because convertDevice maps null to null.
        return convertDevice(DeviceDatabase.getInstance(mContext).getDevice(deviceId));
    }


    @Override
    public Long getDeviceChannel(PlatformDevice platformDevice) {
        // These lookups return boxed values that are null for an unknown device, so callers must
        // check before unboxing.
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice platformDevice) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    @Override
    public String getDeviceNameById(Long bindAblity, String deviceId) {
        // Falls back to the plugin name when the id is empty or no row is stored for it.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(deviceId);
            if (dbDevice != null) {
                return CalveRelUtils.getDeviceDisplayName(dbDevice);
            }
        }
        return getPluginName();
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater layoutInflater) {
        // The cast assumes the root view of each layout is a CalveRelSnapshotView. A different
        // root would throw ClassCastException.
        if (support4G()) {
            return (CalveRelSnapshotView) layoutInflater.inflate(R.layout.dc_item_4g_snapshot_view, null);
        } else {
            return (CalveRelSnapshotView) layoutInflater.inflate(R.layout.dc_item_snapshot_view, null);
        }
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater layoutInflater) {
        // The R3 variant also uses the 4G layout for plugins that support tire pressure.
        if (support4G() || supportTirePress()) {
            return (CalveRelSnapshotView) layoutInflater.inflate(R.layout.dc_item_4g_snapshot_view_r, null);
        } else {
            return (CalveRelSnapshotView) layoutInflater.inflate(R.layout.dc_item_snapshot_view_r, null);
        }
    }

    @Override
    public Integer getDeviceType(PlatformDevice platformDevice) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice platformDevice) {
        // The firmware version comes from the device info table, not the device row. It is null
        // until info has been saved for the id.
        DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(mContext).findDeviceInfo(platformDevice.getDeviceId());
        return dbDeviceInfo != null ? dbDeviceInfo.getFWversion() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Every stored device of the supported types, whether local or not.
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).queryDevices(supportList());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            platformDevices.add(convertDevice(dbDevice));
        }
        return platformDevices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        // Only the locally stored devices of the supported types, the same set
        // reportOfflineLocalDevice uploads.
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).queryLocalDevices(supportList());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            platformDevices.add(convertDevice(dbDevice));
        }
        return platformDevices;
    }

    @Override
    public DeviceFeature getPlatformPluginCategory() {
        CalveRelManager calveRelManager = CalveRelManager.getInstance(BaseApplication.getAppContext());
        // The category object is resolved through the manager from this plugin's category id.
        return calveRelManager.getCategory(getCalveRelCategory());
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        return hasDeviceOta(device.getDeviceId());
    }

    /**
     * The category id is passed to the bind screens and used to look up the DeviceFeature in the
     * manager.
     */
    public abstract int getCalveRelCategory();

    @DrawableRes
    public abstract int getPluginIllustration();

    public abstract int getSnapShotDeviceIcon();

    /**
     * The feature flags below have fixed defaults for subclasses to override. supportRTSPRecord,
     * supportNavRoute, supportOfficialSim, supportP2PLiveV2, setLiveVideoStatusbarVisibility and
     * deleteLinkBackCam default to true. The plain flags in between default to false.
     */
    public boolean supportTirePress() {
        return false;
    }

    public boolean supportRsPanel() {
        return false;
    }

    public boolean supportRsButton() {
        return false;
    }

    public List<CardGridAdapter.CardType> get4gCardItem() {return new ArrayList<>();}

    public boolean supportP2PSetting() {
        return false;
    }

    public boolean supportTimeLine() {
        return false;
    }

    public boolean isSDErrStatus(SDSTATUS sdstatus) {
        // Any status other than OK and UNKNOW counts as an error. A null status also counts,
        // because both equals calls return false and so both negations are true.
        return !SDSTATUS.OK.equals(sdstatus) && !SDSTATUS.UNKNOW.equals(sdstatus);
    }


    public boolean supportP2PResend() {
        return false;
    }

    public boolean supportP2PLiveTime() {
        return false;
    }

    public int getGuideWorkMode() {return 0;}

    public boolean supportRTSPRecord() {return true;}

    public boolean supportCheckVideCode() {
        return false;
    }

    public abstract boolean supportBLE();

    public boolean supportFilterModeInDeviceAlbum() {
        return false;
    }

    public boolean supportNavRoute() {
        return true;
    }

    public boolean supportTimeLapseGallery() {return false;}

    public boolean supportOfflineWheelPath() {return false;}

    public boolean supportRearCamPhoto() {return false;}

    public boolean supportRearCamTimeLapse() {return false;}

    public boolean externalGpsModule() {return false;}

    public boolean supportVlog() {
        return false;
    }

    public boolean supportRearCamera() {
        return false;
    }

    public abstract boolean support4G();

    public boolean supportOfficialSim() {return true;}

    @DrawableRes
    public int[] simPluginActiveStepRes() {return null;}

    public SimPluginInfo simPluginInfo() {return null;}

    public boolean supportP2PLiveV2() {return true;}

    public boolean rtspLowDelay() {return false;}

    public boolean userMstarNewCaptureWorkflow() {return false;}

    public boolean supportLiveVideoStatusbar() {return false;}

    public boolean setLiveVideoStatusbarVisibility() {return true;}

    public boolean support4GAnalyst() {return false;}

    public boolean isRelateWdr() {return false;}

    public boolean isUseSmallVideo() {return false;}

    public boolean useAllVideoType() {return false;}

    @Deprecated
    public String getDeviceAlarmApiVersion() {return "V1";}

    public boolean deleteLinkBackCam() {return true;}

    public boolean noSDcardStillWorkOn() {return false;}

    public OtaConfig getOtaConfig() {return null;}

    @Deprecated
    public String getOtaFName() {return "SD_CarDV.bin";}

    @Deprecated
    public boolean supportPlugin4gOta() {return false;}

    @Deprecated
    public boolean mstarSendOtaCancelCgi() {return false;}

    @Deprecated
    public boolean isHideMenuSet() {return false;}

    public ArrayList<Integer> uploadAlarmSettingList() {
        return null;
    }

    public SettingMenuProvider2 getSettingConfig() {return null;}

    public ConfigModel getConfigModel() {
        // Null until parseConfigJson has stored a model for this plugin.
        return mConfigModel;
    }

    public CalveRelConfigModel getCalveRelConfigModel() {
        // Returns the static model shared by all plugins, not a per-instance value.
        return mCalveRelConfigModel;
    }

    public String getVoiceString(String wifiName) {
        // The voice strings default to empty rather than null.
        return "";
    }

    public String getVoiceStringNew() {
        return "";
    }

    public String[] getVoiceArr() {
        return null;
    }

    /**
     * Recognizes BLE beacons of the supported types whose address is not yet stored as a device.
     */
    static class UnboundBeaconRecognizer extends BeaconRecognizer {

        /**
         * Each pair is (type, module), built from supportList() by bleScanResultRecognizer.
         */
        public UnboundBeaconRecognizer(@Nullable List<Pair<Integer, Integer>> typeAndDeviceArr) {
            super(typeAndDeviceArr);
        }

        @Override
        public BleDevice recognize(ScanResult result) {
            // The parent matches the beacon against the pairs. A match is then kept only when no
            // stored device has its BT MAC.
            BleDevice bleDevice = super.recognize(result);
            if (bleDevice != null) {
                // This is a static class with no plugin context, so the database is reached
                // through the application context.
                DeviceDatabase dbHelper = DeviceDatabase.getInstance(BaseApplication.getAppContext());
                if (dbHelper.findDeviceByBtMac(bleDevice.getAddress()) == null)
                    return bleDevice;
            }
            return null;
        }


    }

    /**
     * Maps a device id to an OTA pair. first is the main firmware check and second is the 4G
     * module check, in the order the zip in checkDeviceOta(String, SimPluginDetail) produces them.
     * Only the private checkDeviceOta walk fills it, and the two delete methods remove entries.
     */
    private final ArrayMap<String, Pair<DeviceVersionInfo, DeviceVersionInfo>> mOtaInfoList = new ArrayMap<>();

    @Override
    public boolean reportOfflineDeviceStatus(final functions.ResultCallback<Boolean, String> callback) {
        // Returns false without ever calling the callback when there is nothing to report. True
        // means the callback will be called later.
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).queryDevices(supportList());
        if (dbDevices != null && dbDevices.size() > 0) {
            reportOfflineDeviceStatus(0, dbDevices, callback);
            return true;
        }
        return false;
    }

    public boolean hasDeviceOta(String deviceId) {
        Pair<DeviceVersionInfo, DeviceVersionInfo> pair = mOtaInfoList.get(deviceId);
        // True when either half has a non-empty current version, offered server info, and
        // VersionUtils.isVersionOlder(current, offered) holds. An id that was never checked has no
        // pair and gives false.
        return pair != null &&
                ((!TextUtils.isEmpty(pair.first.currentVersion) &&
                        pair.first.info != null &&
                        VersionUtils.isVersionOlder(pair.first.currentVersion, pair.first.info.getVersion()))
                        ||
                        (!TextUtils.isEmpty(pair.second.currentVersion) &&
                        pair.second.info != null &&
                        VersionUtils.isVersionOlder(pair.second.currentVersion, pair.second.info.getVersion())));
    }

    @Override
    public boolean needOtaForced(PlatformDevice platformDevice) {
        // Only the main firmware half is considered. The result is true only when the server's
        // forced flag is TRUE and an update is needed. A null flag counts as not forced.
        Pair<DeviceVersionInfo, DeviceVersionInfo> pair = mOtaInfoList.get(platformDevice.getDeviceId());
        Boolean forced = null;
        boolean needOta = false;
        if (pair != null && pair.first != null && pair.first.info != null) {
            forced = pair.first.info.getForced();
            needOta = !TextUtils.isEmpty(pair.first.currentVersion) &&
                    VersionUtils.isVersionOlder(pair.first.currentVersion, pair.first.info.getVersion());
        }
        return forced != null && forced && needOta;
    }

    private void checkDeviceOta(final List<DBDevice> dbDevices, final int index, final Consumer<Boolean> callback) {
        // Each device is checked only after the previous one finishes, by recursing from the
        // success callback. An empty list reports true at once.
        if (index >= dbDevices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = dbDevices.get(index);
        // Passing null as the SIM detail means the 4G check, if it runs, gets no SIM plugin
        // detail.
        checkDeviceOta(device.getDeviceId(), null)
                .subscribe(new Consumer<List<DeviceVersionInfo>>() {
                    @Override
                    public void accept(List<DeviceVersionInfo> deviceVersionInfos) throws Exception {
                        // Index 0 is the main check and index 1 the 4G check. The pair is cached
                        // before moving on, so if, say, the second of three devices fails, the
                        // first stays cached, false is reported and the third is never checked.
                        mOtaInfoList.put(device.getDeviceId(), new Pair<>(deviceVersionInfos.get(0), deviceVersionInfos.get(1)));
                        checkDeviceOta(dbDevices, index + 1, callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        try {
                            callback.accept(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> dbDevices, final functions.ResultCallback<Boolean, String> callback) {
        // All devices have been reported, so the walk ends with success.
        if (index >= dbDevices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = dbDevices.get(index);
        // Devices with no saved info are skipped. Otherwise the whole info object is serialized to
        // a JSON string and sent along with the device.
        DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(mContext).findDeviceInfo(dbDevice.getDeviceId());
        if (dbDeviceInfo != null) {
            new ReportStatistics(mContext, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // Only a successful report moves on to the next device. An error ends the walk
                    // with false.
                    reportOfflineDeviceStatus(index + 1, dbDevices, callback);
                }

                @Override
                public void onError(int code, String message) {
                    try {
                        callback.onResult(false, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).reportStatistics(dbDevice, JSON.toJSONString(dbDeviceInfo));
        } else {
            // Skipping recurses synchronously, so each run of devices without info adds stack
            // frames until one is reported.
            reportOfflineDeviceStatus(index + 1, dbDevices, callback);
        }
    }

    @Override
    public boolean reportOfflineLocalDevice(final functions.ResultCallback<Boolean, String> callback) {
        // Same contract as reportOfflineDeviceStatus: false with no callback when no local devices
        // exist.
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).queryLocalDevices(supportList());
        if (dbDevices != null && dbDevices.size() > 0) {
            reportOfflineLocalDevice(0, dbDevices, callback);
            return true;
        }
        return false;
    }

    private void reportOfflineLocalDevice(final int index, final List<DBDevice> dbDevices, final functions.ResultCallback<Boolean, String> callback) {
        if (index >= dbDevices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice dbDevice = dbDevices.get(index);
        CalveRelManager calveRelPluginManager = CalveRelManager.getInstance(BaseApplication.getAppContext());
        // The plugin is looked up by the row's type and module through the manager, so it can be a
        // plugin other than this one.
        CalveRel plugin = calveRelPluginManager.findByTypeAndModule(dbDevice.getType(), dbDevice.getModule());
        // Devices of a BLE plugin are skipped and never uploaded here.
        if (plugin.supportBLE()) {
            reportOfflineLocalDevice(index + 1, dbDevices, callback);
        } else {
            new AddUpdateDevice2(mContext, new ResultCallback<DBDevice>() {
                @Override
                public void onResponse(DBDevice response) {
                    // The row returned by the server is saved, replacing the local one, before the
                    // next device starts.
                    DeviceDatabase.getInstance(mContext).saveDevice(response);
                    reportOfflineLocalDevice(index + 1, dbDevices, callback);
                }

                @Override
                public void onError(int code, String message) {
                    // With error code 502002 the local row is deleted and the walk continues. Any
                    // other code ends the walk with false, and the remaining devices are not sent.
                    if (code == 502002) {
                        DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                        reportOfflineLocalDevice(index + 1, dbDevices, callback);
                    } else {
                        try {
                            callback.onResult(false, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).submit(dbDevice);
        }
    }

    @Override
    public PlatformDevice updateDevice(String deviceInfoJson, PlatformDevice preDevice) {
        // The JSON is parsed into a DBDevice, and the binding update is limited to this plugin's
        // supported types.
        DBDevice hjDevice = JSON.parseObject(deviceInfoJson, DBDevice.class);
        return convertDevice(DeviceDatabase.getInstance(mContext).updateDeviceBindings(hjDevice, preDevice, supportList()));
    }

    @Override
    public PlatformDevice updateDevice(String deviceJson) {
        DBDevice hjDevice = JSON.parseObject(deviceJson, DBDevice.class);
        // Returns null when the JSON parses to null. Otherwise the saved row returned by the
        // database is converted.
        if (hjDevice != null) {
            hjDevice = DeviceDatabase.getInstance(mContext).saveDevice(hjDevice);
            return convertDevice(hjDevice);
        }
        return null;
    }


    public io.reactivex.Observable<List<DeviceVersionInfo>> checkDeviceOta(String deviceId, SimPluginDetail simPluginDetail) {
        // The list is created once per call, outside the zip function, so each zip emission
        // appends to the same list. This overload does not write mOtaInfoList; only the private
        // walk does.
        final List<DeviceVersionInfo> result = new ArrayList<>();
        // When the OTA config has no 4G file name, the second source is a blank DeviceVersionInfo
        // emitted at once, so zip still produces a pair and no 4G request is made.
        return io.reactivex.Observable.zip(DeviceOtaChecker.getOtaInfo(mContext, this, deviceId),
                TextUtils.isEmpty(CalveRelUtils.getOtaConfig(this).ota4gFileName) ?
                        io.reactivex.Observable.just(new DeviceVersionInfo()) :
                        DeviceOtaChecker.get4gOtaInfo(mContext, this, deviceId, simPluginDetail),
                new BiFunction<DeviceVersionInfo, DeviceVersionInfo, List<DeviceVersionInfo>>() {
                @NonNull
                @Override
                public List<DeviceVersionInfo> apply(@NonNull DeviceVersionInfo deviceVersionInfo,
                                                       @NonNull DeviceVersionInfo deviceVersionInfo2)
                        throws Exception {
                    result.add(deviceVersionInfo);
                    result.add(deviceVersionInfo2);
                    return result;
                }
            });
    }

    @Override
    public boolean handleQRCode(Context context, String qrCode, ThrowingRunnable finishRunnable) {
        QrCodeBindHelper qrCodeBindHelper = new QrCodeBindHelper(context);
        // The helper gets this plugin, so the bind it starts is tied to this device family.
        return qrCodeBindHelper.handleQrCodeBind(this, qrCode, finishRunnable);
    }

    @Override
    public String getWifiSSIDPrefix() {
        // Returns the first entry of getWifiSSidPrefixs(), so the order of that array matters.
        return getWifiSSidPrefixs()[0];
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // With no entries by default, compareWifiSSid is always false and disconnectDeviceIfneed
        // does nothing unless a subclass overrides this.
        return new String[0];
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        return DeviceDetailFragment2.newInstance(platformDevice, false);
    }

    @Override
    public AutoRunObservable getDeviceSnapshotObservable(Context context, BaseService baseService, PlatformDevice platformDevice) {
        // The status helper is the observable that feeds the snapshot view for this device.
        return new DeviceStatusHelper(context, baseService, platformDevice);
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void clearCache(Context context) {
        // Removes this plugin's devices through CalveRelUtils, keyed by the plugin id.
        CalveRelUtils.removeDevice(context, getPlugin());
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException.
        DeviceUpgradeActivity.start((Activity) context, deviceId, null);
    }

    @Override
    public void netDiagnosis(String deviceId) {
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // needed.
        Intent intent = new Intent(BaseApplication.getAppContext(), DiagnosisActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        BaseApplication.getAppContext().startActivity(intent);
    }

    /**
     * The parent parses its part first. The shared "calveRel" model is read only while it is still
     * unset. The per-plugin model is read from this plugin's config key.
     */
    @Override
    public void parseConfigJson(JSONObject jsonObject) {
        super.parseConfigJson(jsonObject);
        String dbConfigJson;
        // If parsing returns null, the field stays unset and the next plugin's call tries again.
        if (mCalveRelConfigModel == null) {
            dbConfigJson = jsonObject.optString("calveRel");
            if (!TextUtils.isEmpty(dbConfigJson)) {
                mCalveRelConfigModel = JsonUtils.fromJson(dbConfigJson, CalveRelConfigModel.class);
            }
        }

        // A plugin without a config key stops here and keeps its current mConfigModel.
        if (TextUtils.isEmpty(getConfigKey())) return;
        dbConfigJson = jsonObject.optString(getConfigKey());
        ConfigModel configModel = null;
        if (!TextUtils.isEmpty(dbConfigJson)) {
            configModel = JSON.parseObject(dbConfigJson, ConfigModel.class);
        }
        // A parse result of null leaves any earlier model in place.
        if (configModel != null) {
            // Logged at error level under the plugin id, with the model's toString in the message.
            LogUtils.error(getPlugin(),
                    String.format("parsePluginConfigJson  %s", configModel));
            mConfigModel = configModel;
        }
    }

}
