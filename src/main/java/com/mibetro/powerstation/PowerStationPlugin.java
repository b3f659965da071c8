/*
 * Abstract base plugin that maps power-station devices stored in the local database onto the host
 * platform's PlatformDevice model. Every device query, bulk delete and OTA check is scoped by the
 * type list from supportList. Each stored record is turned into a platform device by
 * convertDevice. Deletion goes through a server request unless the record is marked local. OTA
 * checks run as a chain of asynchronous requests. Plugin config arrives as JSON and is cached in
 * mConfigModel for getConfigModel. Subclasses supply the snapshot icon and may override the
 * capability flags at the end.
 */
package com.mibetro.powerstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.DeviceFeature;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.interactor.offlineDeviceApi.DeleteDevice;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.ConfigModel;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.ui.activity.DeviceUpgradeActivity;
import com.mibetro.powerstation.ui.activity.GuideActivity;
import com.mibetro.powerstation.ui.fragment.DeviceDetailFragment;
import com.mibetro.powerstation.ui.helper.PowerStationSnapshotModel;
import com.mibetro.powerstation.ui.view.PowerStationSnapshotView;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;


import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import functions.ResultCallback;

import org.json.JSONObject;

import com.mibetro.powerstation.interactor.ota.DeviceOtaInfoApi;

public abstract class PowerStationPlugin extends IPlatformPlugin {

    private static final String TAG = PowerStationPlugin.class.getSimpleName();
    /**
     * Kept from construction and used for every DeviceDatabaseManager lookup and string resource,
     * except clearCache, which uses its own argument.
     */
    private Context mContext;
    /**
     * Stays null until parseConfigJson gets a config that parses, and keeps its last value when
     * later input is empty or unparsable.
     */
    private ConfigModel mConfigModel;

    public PowerStationPlugin(Context context) {
        mContext = context;

        try {
            // Routes Bluetooth library logging into LogUtils: d goes to debug, w to warn, and e
            // goes to info rather than an error level.
            BluetoothManager.init(context, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    LogUtils.debug(tag,msg);
                }

                @Override
                public void e(String tag, String msg) {
                    LogUtils.info(tag,msg);
                }

                @Override
                public void w(String tag, String msg) {
                    LogUtils.warn(tag,msg);
                }
            });
        }catch (Exception ie){
        }
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // Returns null when no record exists for the id, because convertDevice maps a null record
        // to null.
        return convertDevice(DeviceDatabaseManager.getInstance(mContext).getDevice(deviceId));
    }

    public PlatformDevice convertDevice(DBDevice device) {
        if (device == null) {
            return null;
        }
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(device.getDeviceId());
        // A nickname wins. Otherwise the name is built from the last two MAC octets.
        if (!TextUtils.isEmpty(device.getNickName())) {
            platformDevice.setName(device.getNickName());
        } else {
            String mac = device.getBtMac();
            // Worked example: "AA:BB:CC:DD:EE:FF" has length 17, so substring(12, 14) is "EE" and
            // substring(15) is "FF", giving "EEFF". The MAC must be non-null and at least 5
            // characters long, or this line throws.
            mac = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
            platformDevice.setName(getPluginName() + "-" + mac);
        }
        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(device.getBindTime());
        platformDevice.setBindAblity(device.getBindAblity());
        platformDevice.setBindAblityName(device.getBindAblityName());
        platformDevice.setBindType(device.getBindType());
        return platformDevice;
    }

    @Override
    public int getPluginIcon() {
        return R.mipmap.ic_base_add_normal;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ps_ic_simple;
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.ps_mai_plugin_name);
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ps_ic_small_device;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // Inflated with a null parent, so no layout params from a parent apply. The layout's root
        // must be a PowerStationSnapshotView, or the cast throws.
        return (PowerStationSnapshotView) inflater.inflate(R.layout.ps_item_snapshot_view, null);
    }

    /**
     * Drawable resource that each concrete plugin supplies for its snapshot view.
     */
    @DrawableRes
    public abstract int getSnapShotDeviceIcon();

    @Override
    public AutoRunObservable getDeviceSnapshotObservable(Context context, BaseService service, PlatformDevice device) {
        return new PowerStationSnapshotModel(context, service, device);
    }

    @Override
    public void addDevice(Context context) {
        Bundle args = new Bundle();
        // Unlike the category entry, which sends a fixed plugin key, this passes this plugin's own
        // getPlugin value to the guide.
        args.putString("plugin", getPlugin());
        args.putInt("type", 0);
        ActivityNavigator.start(context, GuideActivity.class, args);
    }

    @Override
    public List<PlatformDevice> getDevices() {
        List<DBDevice> deviceList = DeviceDatabaseManager.getInstance(mContext).queryDevicesByTypeList(supportList());
        List<PlatformDevice> platformDeviceList = new ArrayList<>();
        for (DBDevice device : deviceList) {
            // One PlatformDevice per stored record, in the order the query returns them.
            platformDeviceList.add(convertDevice(device));
        }
        return platformDeviceList;
    }

    @Override
    public PlatformDevice updateDevice(String deviceId) {
        // Despite the parameter name, the string is parsed as the JSON of a whole DBDevice. The
        // saved record, as returned by saveDevice, is what gets converted.
        DBDevice dbDevice = JSON.parseObject(deviceId, DBDevice.class);
        if (dbDevice != null) {
            dbDevice = DeviceDatabaseManager.getInstance(mContext).saveDevice(dbDevice);
            return convertDevice(dbDevice);
        }
        return null;
    }

    @Override
    public PlatformDevice updateDevice(String json, PlatformDevice device) {
        DBDevice dbDevice = JSON.parseObject(json, DBDevice.class);
        // Merging into the existing platform device is left to syncDevice. A null result from it
        // yields null here.
        return convertDevice(DeviceDatabaseManager.getInstance(mContext).syncDevice(dbDevice, device, supportList()));
    }

    @Override
    public void checkDeviceOta(Consumer<Boolean> consumer) {
        List<DBDevice> devices = DeviceDatabaseManager.getInstance(mContext).queryDevicesByTypeList(supportList());
        // Starts the chain at index 0. An empty device list reports true at once.
        checkDeviceOta(devices, 0, consumer);
    }

    @Override
    public void deleteDevice(final PlatformDevice device, final ResultCallback<Boolean, String> resultCallback) {
        final DBDevice dbDevice = DeviceDatabaseManager.getInstance(mContext).getDevice(device.getDeviceId());
        // An id with no local record counts as already deleted and reports success.
        if (dbDevice == null) {
            try {
                // Exceptions thrown by the caller's callback are printed so they don't escape into
                // this flow.
                resultCallback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // A null localData flag is treated like false, so the record goes through the server
        // delete.
        if (dbDevice.getLocalData() == null || !dbDevice.getLocalData()) {
            DeleteDevice deleteDevice = new DeleteDevice(mContext, new callback.ResultCallback<Boolean>() {
                @Override
                public void onError(int errorCode, String msg) {
                    try {
                        resultCallback.onResult(false, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Boolean data) {
                    // Local cleanup happens only after the server confirms. On error the Bluetooth
                    // model and the database row are both kept.
                    BleDeviceManager.getInstance().removeModel(dbDevice.getDeviceId());
                    DeviceDatabaseManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    try {
                        resultCallback.onResult(data, mContext.getString(R.string.delete_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            deleteDevice.requestDeleteDevice(dbDevice);
        } else {
            // Local-only records are removed from the database without a request. The Bluetooth
            // model is not removed on this path.
            DeviceDatabaseManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                resultCallback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean deviceBindVehicle(long rcarid, PlatformDevice device, int bindType, ResultCallback<Boolean, String> resultCallback) {
        return false;
    }

    @Override
    public void debindDeviceAccountCar(long aid, PlatformDevice device, ResultCallback<Boolean, String> resultCallback) {

    }

    @Override
    public void clearCache(Context context) {
        // Removes rows by plugin name, whereas deleteDevices removes rows by the supported type
        // list.
        DeviceDatabaseManager.getInstance(context).deleteDevicesByName(getPlugin());
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        return null;
    }

    @Override
    public int getOrderIndex() {
        return 0;
    }

    @Override
    public String getDeviceNameById(Long devicetype, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbdevice = DeviceDatabaseManager.getInstance(mContext).getDevice(deviceId);
            if (dbdevice != null && !TextUtils.isEmpty(dbdevice.getNickName())) {
                return dbdevice.getNickName();
            }
            deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return getPluginName() + "-" + deviceId;
        } else {
            return getPluginName();
        }
    }

    @Override
    public void deleteDevices() {
        DeviceDatabaseManager.getInstance(mContext).deleteDevicesByTypes(supportList());
    }

    @Override
    public void parseConfigJson(JSONObject jsonObject) {
        LogUtils.debug(getPlugin(), String.format("parsePluginConfigJson  %s", JsonUtils.toJson(jsonObject)));
        // Without a config key there is nothing to read, and the cached model stays as it was.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        // optString gives an empty string for a missing key, which skips parsing below.
        String mConfigStr = jsonObject.optString(getConfigKey());
        ConfigModel configModel = null;
        if (!TextUtils.isEmpty(mConfigStr)) {
            configModel = JSON.parseObject(mConfigStr, ConfigModel.class);
        }
        if (configModel != null) {
            LogUtils.debug(getPlugin(), String.format("parsePluginConfigJson  %s", configModel.toString()));
            mConfigModel = configModel;
        }
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a fresh list on each call, so callers may change the result without affecting
        // later calls.
        List<DeviceType> deviceTypes = new ArrayList<>();
        deviceTypes.add(new DeviceType(46, 46001));
        deviceTypes.add(new DeviceType(46, 46002));
        deviceTypes.add(new DeviceType(46, 46003));
        deviceTypes.add(new DeviceType(46, 46004));
        deviceTypes.add(new DeviceType(46, 46005));
        return deviceTypes;
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        // With no stored device info, an update is always reported as available.
        if (dbDeviceInfo != null) {
            DBDeviceOtaInfo dbDeviceOtaInfo = DeviceDatabaseManager.getInstance(mContext).getOtaInfo(device.getDeviceId());
            // True only when an OTA record exists, its new-version flag is set, and
            // VersionUtils.isNewer holds for the stored firmware version against the OTA version.
            if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getNewVersion() && VersionUtils.isNewer(dbDeviceInfo.getFWversion(), dbDeviceOtaInfo.getVersion())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        // DeviceUpgradeActivity receives the device under the "deviceId" extra.
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        super.setDeviceChannel(deviceType, channel);
    }

    @Override
    public DeviceFeature getPlatformPluginCategory() {
        // Returns a new category object on each call, built with this plugin's context.
        return new PowerStationPlatformPluginCategory(mContext);
    }

    @Override
    public Long getDeviceChannel(PlatformDevice type) {
        return null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice type) {
        return null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        return null;
    }

    // Checks the devices one after another; reports false on the first failed request
    private void checkDeviceOta(final List<DBDevice> devices, final int index, final Consumer<Boolean> callback) {
        // Reached after every device answered successfully, or at once for an empty list. This is
        // the only path that reports true.
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        // Devices with no stored firmware version are queried as "0.0.1".
        String fwVersion = (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) ? dbDeviceInfo.getFWversion() : "0.0.1";
        DeviceOtaInfoApi deviceOtaInfoApi = new DeviceOtaInfoApi(mContext, new callback.ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onError(int errorCode, String msg) {
                try {
                    // The first failed request ends the chain. Devices after it are never queried.
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(DBDeviceOtaInfo data) {
                // The next query starts only from this success callback, so at most one request is
                // in flight. The returned data is not used here.
                checkDeviceOta(devices, index + 1, callback);
            }
        });
        deviceOtaInfoApi.queryOtaInfo(device.getChannel(), device.getType(), device.getModule(), device.getDeviceId(), fwVersion, "a");

    }

    /**
     * Capability defaults for the device screens. Subclasses override the ones their model differs
     * in.
     */
    public boolean hasACInput() {
        return true;
    }

    public boolean hasTypcInput() {
        return false;
    }

    public boolean isLedLight() {
        return false;
    }

    public boolean hasSolarTrend() {
        return false;
    }

    /**
     * 是否支持超级快充
     */
    public boolean hasSupperCharge() {
        return true;
    }

    /**
     * @return true 展示环保时间 false 不展示环保时间
     */
    public boolean hasEcoTime() {
        return false;
    }

    /**
     * @return true 展示电池温度、的空间 false 不展示电池温度的控件
     * */
    public boolean hasBatteryTemperature() {
        return false;
    }

    /**
     * Returns null until parseConfigJson has stored a parsed config.
     */
    public ConfigModel getConfigModel() {
        return mConfigModel;
    }
}
