/*
 * Shared behaviour for the tire-pressure plugins: subclasses supply the context and plugin key,
 * and every device query, conversion and server task here goes through the DeviceManager
 * singleton, mostly selected by that key. Server work is chained asynchronously, so the offline
 * reports and OTA checks walk a device list one index at a time, start the next request only from
 * the previous success callback, and stop with false at the first error. Stored DBDevice records
 * become PlatformDevice objects through convertDevice before they are returned, and an exception
 * thrown by a caller's callback is printed instead of propagated.
 */
package com.mibetro.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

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
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.AddUpdateDeviceTask;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.BindAccountCarTask;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.DeleteDeviceTask;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.ReportStatisticsTask;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.UnbindAccountCarTask;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;
import com.mibetro.tirepressure.ui.fragment.DeviceDetailFragment;
import com.mibetro.tirepressure.ui.helper.DeviceDetailLoader;
import com.mibetro.tirepressure.ui.view.TriePressureSnapshotView;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import app.tirepressure.DeviceHelper;
import com.mibetro.tirepressure.interactor.ota.OtaInfoApi;

public abstract class TirePressure extends IPlatformPlugin {

    /**
     * Each subclass constructor sets this to the application context, and the lookups and string
     * reads below need it to be non-null.
     */
    Context mContext;

    public String getCategoryName() {
        return mContext.getString(R.string.tp_mai_catagory_name);
    }

    public int getCategoryIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    /**
     * Returns a new anonymous feature on each call; its getTypeId reports the category icon
     * resource id, and setDeviceType does nothing.
     */
    @Override
    public DeviceFeature getPlatformPluginCategory() {
        return new DeviceFeature() {

            @Override
            public String getName() {
                return getCategoryName();
            }

            @Override
            public int getTypeId() {
                return getCategoryIcon();
            }

            @Override
            public int getCode() {
                return 0;
            }

            @Override
            public void initialize(Context context) {
                // Same guide launch as addDevice, with a category value of 0 added to the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("plugin", getPlugin());
                bundle.putInt("category", 0);
                ActivityNavigator.startActivity(context, StepOneActivity.class, bundle);
            }

            @Override
            public void setDeviceType(DeviceType deviceType) {

            }
        };
    }

    @Override
    public void addDevice(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", getPlugin());
        ActivityNavigator.startActivity(context, StepOneActivity.class, bundle);
    }

    /**
     * Returns true only when stored devices exist and the chained report has started; when it
     * returns false the callback is never invoked, so callers must handle that case themselves.
     */
    @Override
    public boolean reportOfflineDeviceStatus(final functions.ResultCallback<Boolean, String> callback) {
        final List<DBDevice> localDevices = DeviceManager.getInstance(mContext).getDevices(getPlugin());
        if (localDevices != null && localDevices.size() > 0) {
            reportOfflineDeviceStatus(0, localDevices, callback);
            return true;
        }
        return false;
    }

    /**
     * Uploads the devices stored as local-only; as with reportOfflineDeviceStatus, a false return
     * means nothing was sent and the callback will not fire.
     */
    @Override
    public boolean reportOfflineLocalDevice(final functions.ResultCallback<Boolean, String> callback) {
        final List<DBDevice> localDevices = DeviceManager.getInstance(mContext).getLocalDevices(getPlugin());
        if (localDevices != null && localDevices.size() > 0) {
            reportOfflineLocalDevice(0, localDevices, callback);
            return true;
        }
        return false;
    }

    /**
     * True only when the device has stored info, a stored OTA record flagged as new, and
     * VersionUtils finds the stored firmware version upgradable to the OTA version; it reads
     * stored data only and starts no request.
     */
    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        DBDeviceInfo info = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (info != null) {
            DBDeviceOtaInfo otaInfo = DeviceManager.getInstance(mContext).getDeviceOtaInfo(device.getDeviceId());
            if (otaInfo != null && otaInfo.getNewVersion() && VersionUtils.isUpgradable(info.getFWversion(), otaInfo.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the sequential check at index 0; an empty list gets true at once.
     */
    @Override
    public void checkDeviceOta(Consumer<Boolean> callback) {
        checkDeviceOta(DeviceManager.getInstance(mContext).getDevices(getPlugin()), 0, callback);
    }

    /**
     * Requests OTA info for devices[index] and recurses with index + 1 only from the success
     * callback, so requests run strictly one after another. For three devices: request 0, then on
     * success request 1, then request 2, then accept(true). The first error reports false and the
     * remaining devices are not checked.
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
        final DBDevice dbDevice = devices.get(index);
        DBDeviceInfo info = DeviceManager.getInstance(mContext).getDeviceInfo(dbDevice.getDeviceId());
        // The version sent falls back to 0.0.1 when no info is stored or its firmware version is
        // empty, so a version string is always supplied.
        String version;
        if (info != null) {
            if (!TextUtils.isEmpty(info.getFWversion())) {
                version = info.getFWversion();
            } else {
                version = "0.0.1";
            }
        } else {
            version = "0.0.1";
        }
        new OtaInfoApi(mContext, new ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo response) {
                // The response is not read here; its arrival only advances the chain.
                checkDeviceOta(devices, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).request(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), version, "a");
    }

    /**
     * The device must already be stored, since the looked-up record is dereferenced without a null
     * check. The true return only means the request was started; the outcome arrives through
     * callback, with the error text on failure and null on success.
     */
    @Override
    public boolean deviceBindVehicle(long carId, PlatformDevice applyDevice, int bindType, final functions.ResultCallback<Boolean, String> callback) {
        DBDevice dbDevice = DeviceManager.getInstance(mContext).getDevice(applyDevice.getDeviceId());
        String deviceId = dbDevice.getDeviceId();
        new BindAccountCarTask(mContext, new ResultCallback<Boolean>() {

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).bindAccountCar(deviceId, carId, bindType);

        return true;
    }

    /**
     * Same pattern as deviceBindVehicle: it needs a stored record and reports success, or failure
     * with the error text, through callback.
     */
    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice platformDevice, final functions.ResultCallback<Boolean, String> callback) {
        DBDevice device = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        String deviceId = device.getDeviceId();
        new UnbindAccountCarTask(mContext, new ResultCallback<Boolean>() {

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).debindAccountCar(deviceId, accountCarId);
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void clearCache(Context context) {
        DeviceHelper.clearCache(context, getPlugin());
    }

    /**
     * Removes this plugin's stored devices through DeviceManager; no server task is started here.
     */
    @Override
    public void deleteDevices() {
        DeviceManager.getInstance(mContext).deleteDevices(getPlugin());
    }

    @Override
    public AutoRunObservable getDeviceSnapshotObservable(Context mContext, BaseService mService, PlatformDevice mDevice) {
        return new DeviceDetailLoader(mContext, mService, mDevice);
    }

    /**
     * The layout root must be a TriePressureSnapshotView or the cast throws; it is inflated
     * without a parent, so the caller attaches it.
     */
    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context mContext, LayoutInflater inflater) {
        return (TriePressureSnapshotView) inflater.inflate(R.layout.tp_item_snapshot_view, null);
    }

    /**
     * Same as getDeviceSnapshotView but inflates the alternative R3 layout.
     */
    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context mContext, LayoutInflater inflater) {
        return (TriePressureSnapshotView) inflater.inflate(R.layout.tp_item_snapshot_view_r, null);
    }

    /**
     * The device travels to the fragment as a Parcelable argument under the key device.
     */
    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses the JSON and lets DeviceManager merge it with the old device for this plugin; a null
     * merged record comes back as null through convertDevice.
     */
    @Override
    public PlatformDevice updateDevice(String deviceInfo, PlatformDevice oldDevice) {
        DBDevice device = JSON.parseObject(deviceInfo, DBDevice.class);
        DBDevice updateDevice = DeviceManager.getInstance(mContext).updateDevice(device, oldDevice, getPlugin());
        return convertDevice(updateDevice);
    }

    /**
     * Null JSON results return null without saving; otherwise the saved copy, not the parsed
     * object, is converted and returned.
     */
    @Override
    public PlatformDevice updateDevice(String deviceInfo) {
        PlatformDevice platformDevice = null;
        DBDevice device = JSON.parseObject(deviceInfo, DBDevice.class);
        if (device != null) {
            DBDevice localDevice = DeviceManager.getInstance(mContext).saveDevice(device);
            platformDevice = convertDevice(localDevice);
        }
        return platformDevice;
    }

    /**
     * The context parameter shadows the field and is the one used to start the upgrade screen,
     * which gets the device id under the extra deviceId.
     */
    @Override
    public void toDeviceUpgradeActivity(Context mContext, String deviceId) {
        Intent intent = new Intent(mContext, FWUpgradeActivity.class);
        intent.putExtra("deviceId", deviceId);
        mContext.startActivity(intent);
    }


    /**
     * Null when no record is stored, because convertDevice passes null through.
     */
    @Override
    public PlatformDevice getDevice(String deviceId) {
        DBDevice device = DeviceManager.getInstance(mContext).getDevice(deviceId);
        return convertDevice(device);
    }

    /**
     * Keeps DeviceManager's order and iterates its list directly, so that list must not be null.
     */
    @Override
    public List<PlatformDevice> getDevices() {
        List<DBDevice> devices = DeviceManager.getInstance(mContext).getDevices(getPlugin());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }


    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> devices = DeviceManager.getInstance(mContext).getLocalDevices(getPlugin());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }

    /**
     * This lookup and the two below return null when the device is not stored instead of throwing.
     */
    @Override
    public Long getDeviceChannel(PlatformDevice platformDevice) {
        DBDevice dbDevice = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice platformDevice) {
        DBDevice device = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return device != null ? device.getType() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice platformDevice) {
        DBDevice device = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return device != null ? device.getModule() : null;
    }

    @Override
    public void disconnectDeviceIfneed() {

    }

    /**
     * Firmware version from stored info, or null when no info is stored; the device is not
     * queried.
     */
    @Override
    public String getDeviceVersion(PlatformDevice platformDevice) {
        DBDeviceInfo deviceInfo = DeviceManager.getInstance(mContext).getDeviceInfo(platformDevice.getDeviceId());
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    /**
     * Three cases: no stored record reports success at once, a record flagged local-only is
     * removed without a server call, and any other record is deleted on the server first.
     */
    @Override
    public void deleteDevice(final PlatformDevice platformDevice, final functions.ResultCallback<Boolean, String> callback) {
        final DBDevice device = DeviceManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        if (device == null) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (device.getLocalData() != null && device.getLocalData()) {
            DeviceManager.getInstance(mContext).deleteDevice(device.getDeviceId());
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        new DeleteDeviceTask(mContext, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The local record is removed on any server response, and the response flag is
                // passed on together with the delete-failure string.
                DeviceManager.getInstance(mContext).deleteDevice(device.getDeviceId());
                try {
                    callback.accept(response, mContext.getString(R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                // On error the local record is kept.
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).deleteDevice(device);
    }

    /**
     * A stored nickname wins; otherwise a default name is built from the id, and a null or empty
     * id yields just the plugin name.
     */
    @Override
    public String getDeviceNameById(Long deviceChannel, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice device = DeviceManager.getInstance(mContext).getDevice(deviceId);
            if (device != null && !TextUtils.isEmpty(device.getNickName())) {
                return device.getNickName();
            }
            // Joins the two characters before the last three with the last two, skipping the third
            // from last: for AB12345678 this gives 56 plus 78, so the name is the plugin name
            // followed by -5678. The id needs at least five characters or substring throws.
            String nn = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return getPluginName() + "-" + nn;
        }

        return getPluginName();
    }

    /**
     * Sends each device's stored info as JSON, one request at a time. A device with no stored info
     * is skipped without a request, and the first server error ends the chain with false and the
     * error text.
     */
    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> devices, final functions.ResultCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice device = devices.get(index);
        final DBDeviceInfo info = DeviceManager.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (info != null) {
            new ReportStatisticsTask(mContext, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    reportOfflineDeviceStatus(index + 1, devices, callback);
                }

                @Override
                public void onError(int errorCode, String error) {
                    try {
                        callback.accept(false, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).reportStatistics(device, JSON.toJSONString(info));
        } else {
            // Skipping recurses directly, so each consecutive device without info adds one stack
            // frame.
            reportOfflineDeviceStatus(index + 1, devices, callback);
        }
    }

    /**
     * Uploads each local-only device and saves the record the server returns before moving to the
     * next index; reaching the end reports true.
     */
    private void reportOfflineLocalDevice(final int index, final List<DBDevice> devices, final functions.ResultCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        new AddUpdateDeviceTask(mContext, new ResultCallback<DBDevice>() {
            @Override
            public void onResponse(DBDevice response) {
                DeviceManager.getInstance(mContext).saveDevice(response);
                reportOfflineLocalDevice(index + 1, devices, callback);
            }

            @Override
            public void onError(int errorCode, String error) {
                // this error code drops the local device and continues with the next one
                if (errorCode == 502002) {
                    DeviceManager.getInstance(mContext).deleteDevice(device.getDeviceId());
                    reportOfflineLocalDevice(index + 1, devices, callback);
                    return;
                }
                // Any other error stops the chain with false, and the devices not yet sent are
                // left as they are.
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addUpdateDevice(device);
    }

    /**
     * Maps a stored record to the platform model, and null in gives null out. Without a nickname
     * the name is built the same way as in getDeviceNameById, so both show the same default.
     * Binding fields are copied unchanged, and the plugin key comes from this instance, not from
     * the record.
     */
    public PlatformDevice convertDevice(DBDevice device) {
        if (device == null) {
            return null;
        }
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(device.getDeviceId());
        if (!TextUtils.isEmpty(device.getNickName())) {
            platformDevice.setName(device.getNickName());
        } else {
            String deviceId = device.getDeviceId();
            String nn = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            platformDevice.setName(getPluginName() + "-" + nn);
        }
        platformDevice.setAccountCarId(device.getAccountCarId());
        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(device.getBindTime());
        platformDevice.setBindAblity(device.getBindAblity());
        platformDevice.setBindAblityName(device.getBindAblityName());
        platformDevice.setBindType(device.getBindType());
        return platformDevice;
    }

}
