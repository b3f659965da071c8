/*
 * Shared base for air purifier plugins. It turns locally stored device records into PlatformDevice
 * objects, opens the setup, detail and upgrade screens, and drives server calls through interactor
 * objects. Subclasses supply the plugin id, names, icons and category values, and set mContext,
 * which every DeviceManager lookup here uses. Work over many devices (OTA checks, status reports
 * and local device uploads) runs as a callback chain: each success callback moves on to index + 1,
 * and an error usually ends the chain. Calls into the caller's callbacks are wrapped in try/catch
 * blocks that print the stack trace.
 */
package com.mibetro.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.BindCarInteractor;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DeleteDeviceInteractor;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.OfflineDeviceRequest;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.ReportDeviceStatusInteractor;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.UnbindCarInteractor;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.airpurifier.ui.fragment.DeviceDetailFragment;
import com.mibetro.airpurifier.ui.helper.AirPurifierSnapshotObservable;
import com.mibetro.airpurifier.ui.view.AirpurifierSnapshotView;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.DeviceFeature;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.VersionUtils;

import app.ota.CheckNewRomTask;
import app.airpurifier.AirPurifierUtils;

import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import functions.ResultCallback;

public abstract class AirPurifier extends IPlatformPlugin {
    /**
     * Set by subclass constructors to the application context. It is used for every DeviceManager
     * lookup and every string resource here.
     */
    Context mContext;

    @Override
    public void addDevice(Context ctx) {
        Bundle args = new Bundle();
        // The setup guide receives this plugin's id under the key "plugin".
        args.putString("plugin", getPlugin());
        ActivityNavigator.startActivity(ctx, StepOneActivity.class, args);
    }

    @Override
    public AutoRunObservable getDeviceSnapshotObservable(Context context, BaseService deviceService,
                                                         PlatformDevice device) {
        return new AirPurifierSnapshotObservable(context, deviceService, device);
    }

    @Override
    public void startH5Helper(Context context) {
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int platformDevice, ResultCallback<Boolean, String> callback) {
        // The id sent to the server is taken from the stored record for the device.
        final String dcId = DeviceManager.getInstance(mContext).getDevice(device.getDeviceId()).getDeviceId();
        BindCarInteractor interactor = new BindCarInteractor(mContext, new callback.ResultCallback<Boolean>() {
            @Override
            public void onError(int erroCode, String error) {
                try {
                    callback.onResult(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean newDevice) {
                try {
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        interactor.bindCar(dcId, accountCarId, platformDevice);
        // Returns true as soon as the request starts. The outcome arrives later through callback:
        // true with null on success, or false with the error text.
        return true;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, ResultCallback<Boolean, String> callback) {
        // Like binding, this resolves the stored record's id and reports through callback without
        // a return value.
        final String dcId = DeviceManager.getInstance(mContext).getDevice(device.getDeviceId()).getDeviceId();
        UnbindCarInteractor interactor = new UnbindCarInteractor(mContext, new callback.ResultCallback<Boolean>() {
            @Override
            public void onError(int erroCode, String error) {
                try {
                    callback.onResult(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean newDevice) {
                try {
                    callback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        interactor.unbindCar(dcId, accountCarId);
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        // Reports an upgrade only when all of these hold: device info and OTA info are both
        // stored, the OTA record flags a new version, and VersionUtils.needUpgrade finds the
        // firmware older than the offered version.
        DBDeviceInfo deviceInfo = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            DBDeviceOtaInfo otaInfo = DeviceManager.getInstance(mContext).getOtaInfo(device.getDeviceId());
            if (otaInfo != null && otaInfo.getNewVersion()) {
                if (VersionUtils.needUpgrade(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                    return true;
                }
            }
        }
        return false;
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
    public List<PlatformDevice> getDevices() {
        // Each stored record for this plugin becomes a PlatformDevice through convertDevice, in
        // the same order.
        List<DBDevice> dbDevices = DeviceManager.getInstance(mContext).getDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<PlatformDevice>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        // Same conversion as getDevices, but over the records that DeviceManager returns as local
        // devices.
        List<DBDevice> dbDevices = DeviceManager.getInstance(mContext).getLocalDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<PlatformDevice>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo deviceInfo = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    public PlatformDevice convertDevice(DBDevice dbDevice) {
        // A null record gives null, so getDevice returns null for ids with no stored record.
        if (dbDevice == null) return null;
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            device.setName(dbDevice.getNickName());
        } else {
            String id = dbDevice.getDeviceId();
            // Without a nickname, the name is the plugin name plus four characters from the end of
            // the id, skipping the third from last. For id ABCDEFGHIJ, substring(5, 7) gives FG
            // and substring(8) gives IJ, so the name ends in -FGIJ. The id must be at least five
            // characters long for these substrings.
            String shortId = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
            device.setName(getPluginName() + "-" + shortId);
        }
        device.setAccountCarId(dbDevice.getAccountCarId());
        device.setPlugin(getPlugin());
        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());
        return device;
    }

    public abstract int getAirPurifierCategory();

    public abstract int getCategoryIcon();

    public abstract String getCategoryName();

    @Override
    public void checkDeviceOta(Consumer<Boolean> callback) {
        List<DBDevice> devices = DeviceManager.getInstance(mContext).getDevices(getPlugin());
        // Starts the OTA chain at index 0. An empty device list reports true at once.
        checkDeviceOta(devices, 0, callback);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context ctx, LayoutInflater inflater) {
        // Inflated without a parent. The layout root must be an AirpurifierSnapshotView or the
        // cast fails.
        AirpurifierSnapshotView deviceSnapshotView = (AirpurifierSnapshotView) inflater.inflate(R.layout.ap_item_snapshot_view, null);
        return deviceSnapshotView;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater inflater) {
        AirpurifierSnapshotView deviceSnapshotView = (AirpurifierSnapshotView) inflater.inflate(R.layout.ap_item_snapshot_view_r, null);
        return deviceSnapshotView;
    }

    @Override
    public DeviceFeature getPlatformPluginCategory() {
        // Exposes the subclass category: the type id is the category icon, the code is the
        // category number, and initialize starts the add-device flow.
        return new DeviceFeature() {
            @Override
            public int getTypeId() {
                return getCategoryIcon();
            }

            @Override
            public String getName() {
                return getCategoryName();
            }

            @Override
            public int getCode() {
                return getAirPurifierCategory();
            }

            @Override
            public void setDeviceType(DeviceType deviceType) {

            }

            @Override
            public void initialize(Context context) {
                addDevice(context);
            }
        };
    }


    @Override
    public void clearCache(Context context) {
        AirPurifierUtils.resetDevice(context, getPlugin());
    }

    @Override
    public PlatformDevice updateDevice(String json) {
        // Parses with fastjson, saves the record and returns the saved version converted. A null
        // parse result returns null without saving.
        DBDevice dbDevice = JSON.parseObject(json, DBDevice.class);
        if (dbDevice != null)
            return convertDevice(DeviceManager.getInstance(mContext).saveDevice(dbDevice));
        else
            return null;
    }

    @Override
    public void disconnectDeviceIfneed() {

    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        // A null or empty id gives only the plugin name. Otherwise the result is the stored
        // nickname or, failing that, the same id-tail name that convertDevice builds.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice device = DeviceManager.getInstance(mContext).getDevice(deviceId);
            if (device != null && !TextUtils.isEmpty(device.getNickName())) {
                return device.getNickName();
            }
            String id = deviceId;
            String shortId = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
            return getPluginName() + "-" + shortId;
        } else {
            return getPluginName();
        }
    }

    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        // This lookup and the module and type lookups below each return null when no record is
        // stored for the device.
        DBDevice dcDevice = DeviceManager.getInstance(mContext).getDevice(device.getDeviceId());
        if (dcDevice != null) {
            return dcDevice.getChannel();
        } else
            return null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dcDevice = DeviceManager.getInstance(mContext).getDevice(device.getDeviceId());
        if (dcDevice != null) {
            return dcDevice.getModule();
        } else
            return null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {

        DBDevice dcDevice = DeviceManager.getInstance(mContext).getDevice(device.getDeviceId());
        if (dcDevice != null) {
            return dcDevice.getType();
        } else
            return null;
    }

    @Override
    public void deleteDevices() {
        DeviceManager.getInstance(mContext).deleteDevices(getPlugin());
    }

    @Override
    public void deleteDevice(PlatformDevice platformDevice, ResultCallback<Boolean, String> callback) {
        final DBDevice dbDevice = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        // A device with no stored record counts as already deleted, so the callback reports
        // success.
        if (dbDevice == null) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {//本地设备删除本地数据
            DeviceManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Records not flagged as local go to the server first; onResponse decides whether the
        // local copy is removed too.
        DeleteDeviceInteractor deleteDeviceInteractor = new DeleteDeviceInteractor(mContext, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean obj) {
                // The local record is deleted only when obj is true, and that outcome is passed on
                // as the result.
                boolean deleted = Boolean.TRUE.equals(obj);
                if (deleted) {
                    DeviceManager.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                }
                try {
                    callback.onResult(deleted, deleted ? null : mContext.getString(R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.onResult(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        deleteDeviceInteractor.deleteDevice(dbDevice);
    }

    @Override
    public PlatformDevice getDevice(String id) {
        return convertDevice(DeviceManager.getInstance(mContext).getDevice(id));
    }

    @Override
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> callback) {
        List<DBDevice> devices = DeviceManager.getInstance(mContext).getDevices(getPlugin());
        // Returns false, without calling callback, when the plugin has no stored devices.
        // Otherwise it returns true and reports the outcome later.
        if (devices != null && devices.size() > 0) {
            reportOfflineDeviceStatus(0, devices, callback);
            return true;
        }

        return false;
    }

    /**
     * Checks one device per step and, on success, recurses with index + 1; the result given to
     * onResponse is not read here. The first error reports false and ends the chain, so later
     * devices are not checked.
     */
    private void checkDeviceOta(final List<DBDevice> devices, final int index, final Consumer<Boolean> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        // Devices with no stored firmware version are checked as version 0.0.1.
        String softVersion = "0.0.1";
        DBDeviceInfo dbDeviceInfo = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            softVersion = dbDeviceInfo.getFWversion();
        }
        new CheckNewRomTask(mContext, new callback.ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo result) {
                checkDeviceOta(devices, index + 1, callback);
            }

            @Override
            public void onError(int erroCode, String error) {
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).checkNewRom(device.getChannel(), device.getType(), device.getModule(), device.getDeviceId(),
                softVersion, "a");
    }

    /**
     * Devices without stored info are skipped. The rest send their info as JSON, with a
     * filterElements array added when filter records exist. An error ends the chain with false and
     * the error text.
     */
    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo dbDeviceInfo = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (dbDeviceInfo != null) {
            List<DBDeviceFilterElement> filterElements = DeviceManager.getInstance(mContext).getFilterElements(dbDeviceInfo.getDeviceId());
            JSONObject jresult = (JSONObject) JSON.toJSON(dbDeviceInfo);
            if (filterElements != null && filterElements.size() > 0) {
                jresult.put("filterElements", JSON.toJSON(filterElements));
            }
            ReportDeviceStatusInteractor reportDeviceStatusInteractor = new ReportDeviceStatusInteractor(mContext, new callback.ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean obj) {
                    reportOfflineDeviceStatus(index + 1, devices, callback);
                }

                @Override
                public void onError(int errorCode, String error) {
                    try {
                        callback.onResult(false, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            reportDeviceStatusInteractor.reportStatus(device, jresult.toString());
        } else {
            reportOfflineDeviceStatus(index + 1, devices, callback);
        }
    }

    @Override
    public void toDeviceUpgradeActivity(Context ctx, String deviceId) {
        // Opens the upgrade screen with the device id under the key "deviceId".
        Intent intent = new Intent(ctx, DeviceUpgradeActivity.class);
        intent.putExtra("deviceId", deviceId);
        ctx.startActivity(intent);
    }

    @Override
    public PlatformDevice updateDevice(String json, PlatformDevice device) {
        DBDevice dbDevice = JSON.parseObject(json, DBDevice.class);
        // Passes the parsed record, the given device and this plugin's id to
        // DeviceManager.updateDevice, and converts what it returns.
        return convertDevice(DeviceManager.getInstance(mContext).updateDevice(dbDevice, device, getPlugin()));
    }

    /**
     * Uploads local records one at a time, saving each record the server returns. Error code
     * 502002 deletes that local record and moves on. Any other error ends the chain with false and
     * the error text.
     */
    private void reportOfflineLocalDevice(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.onResult(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice localDevice = devices.get(index);
        OfflineDeviceRequest offlineDeviceRequest = new OfflineDeviceRequest(mContext, new callback.ResultCallback<DBDevice>() {
            @Override
            public void onResponse(DBDevice obj) {
                DeviceManager.getInstance(mContext).saveDevice(obj);
                reportOfflineLocalDevice(index + 1, devices, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (errorCode == 502002) {
                    DeviceManager.getInstance(mContext).deleteDevice(localDevice.getDeviceId());
                    reportOfflineLocalDevice(index + 1, devices, callback);
                } else {
                    try {
                        callback.onResult(false, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        offlineDeviceRequest.reportDevice(localDevice);
    }

    @Override
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String> callback) {
        // Returns false when there are no local records, and true once the upload chain has
        // started.
        List<DBDevice> devices = DeviceManager.getInstance(mContext).getLocalDevices(getPlugin());
        if (devices != null && devices.size() > 0) {
            reportOfflineLocalDevice(0, devices, callback);
            return true;
        }

        return false;
    }
}
