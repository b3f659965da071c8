/*
 * Front end for the device cache that other code calls. It wraps the DeviceDatabaseManager
 * singleton and marks every public method synchronized on this instance, so those calls run one at
 * a time. Deleting a device removes both its device row and its OTA row. replaceDevice prunes
 * same-type devices in a bind-time window before saving the new one.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager instance;
    private Context context;
    private DeviceDatabaseManager databaseManager;

    private DeviceManager(Context context) {
        // Only the application context is kept, not the context the caller passed in.
        this.context = context.getApplicationContext();
        databaseManager = DeviceDatabaseManager.getInstance(this.context);
        init();
    }

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }

    private void init() {
    }

    private void deleteDeviceById(String deviceId) {
        // An empty or null id is ignored, so no delete runs.
        if (!TextUtils.isEmpty(deviceId)) {
            databaseManager.deleteDevice(deviceId);
            // OTA info is keyed by the same device id, so both rows go together.
            databaseManager.deleteOtaInfo(deviceId);
        }
    }


    private void deleteAllLocal() {
        databaseManager.deleteAllDevices();
        databaseManager.deleteAllOtaInfo();
    }

    /**
     * Device and OTA tables are cleared; device-info rows are not touched.
     */
    public synchronized void clearAll() {
        deleteAllLocal();
    }

    /**
     * 删除设备
     *
     * @param dbDevice
     */
    public synchronized void deleteDevice(DBDevice dbDevice) {
        if (dbDevice != null) {
            deleteDeviceById(dbDevice.getDeviceId());
        }
    }

    /**
     * 获取DB缓存的设备，并在该列表将平台服务端获取的设备列表中该类型的设备清除
     * (只针对同类型，在获取设备列表的时候调用)
     */
    public synchronized DBDevice replaceDevice(DBDevice dbDevice, PlatformDevice platformDevice) {
        // Returns null without touching the database when there is no database device.
        if (dbDevice == null) {
            return null;
        }

        // Without a bind time nothing is pruned, and the device is just saved.
        if (dbDevice.getBindTime() != null) {
            List<DeviceType> types = new ArrayList<>();
            // A device missing its type or module is neither pruned around nor saved; null is
            // returned.
            if (dbDevice.getType() != null && dbDevice.getModule() != null) {
                DeviceType type = new DeviceType();
                type.setType(dbDevice.getType());
                type.setModule(dbDevice.getModule());
                types.add(type);
                // The range runs from one past the platform bind time (or 0 when there is none) to
                // one before this device's bind time, both ends included; for example, 1000 and
                // 2000 give 1001..1999.
                List<DBDevice> devices = databaseManager.queryDevicesByBindTime(platformDevice != null && platformDevice.getBindTime() != null
                                ? (platformDevice.getBindTime() + 1) : 0, dbDevice.getBindTime() - 1,
                        types.toArray(new DeviceType[types.size()]));
                if (devices != null && devices.size() > 0) {
                    for (DBDevice d : devices) {
                        // This calls the synchronized deleteDevice re-entrantly, so each match
                        // loses both its device row and its OTA row.
                        deleteDevice(d);
                    }
                }
            } else {
                return null;
            }

        }
        // The saved row is read back by id and returned.
        return databaseManager.saveDevice(dbDevice);
    }

    /**
     * 获取对应设备缓存
     *
     * @param deviceId
     * @return
     */
    public synchronized DBDevice getDevice(String deviceId) {
        return databaseManager.getDevice(deviceId);
    }

    /**
     * 获取对应设备的OTA缓存信息
     *
     * @param deviceId
     * @return
     */
    public synchronized DBDeviceOtaInfo getOtaInfo(String deviceId) {
        return databaseManager.getOtaInfo(deviceId);
    }

    /**
     * 查询缓存中的该类型的设备列表
     *
     * @param types
     * @return
     */
    public synchronized List<DBDevice> getDevicesByTypes(DeviceType... types) {
        return databaseManager.queryDevicesByTypes(types);
    }

    /**
     * 根据蓝牙MAC查询缓存中的设备
     *
     * @param btMac
     * @return
     */
    public synchronized DBDevice getDeviceByBtMac(String btMac) {
        return databaseManager.queryDeviceByBtMac(btMac);
    }

    /**
     * 保存设备到本地DB
     *
     * @param dbDevice
     * @return
     */
    public synchronized DBDevice saveDevice(DBDevice dbDevice) {
        return databaseManager.saveDevice(dbDevice);
    }

    /**
     * 保存设备升级OTA信息到本地DB
     *
     * @param dbDeviceOtaInfo
     * @return
     */
    public synchronized DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo dbDeviceOtaInfo) {
        return databaseManager.saveOtaInfo(dbDeviceOtaInfo);
    }

}
