/*
 * Keeps one greenDAO session over tirepressure.db for the whole process and routes reads and
 * writes of three tables through it: devices, device info and OTA info, each keyed by device id.
 * Instance methods are synchronized on the single instance, so writes from different threads
 * happen one after another. Plugin-scoped calls select devices by the module number that moduleOf
 * picks. deleteDevice clears a device from all three tables at once.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.tirepressure.dao.DBDeviceDao;
import com.mibetro.tirepressure.dao.DBDeviceInfoDao;
import com.mibetro.tirepressure.dao.DBDeviceOtaInfoDao;
import com.mibetro.tirepressure.dao.DaoMaster;
import com.mibetro.tirepressure.dao.DaoSession;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the bound tire-pressure monitors, their last read values and OTA check results
 * (database "tirepressure.db"). A plugin's devices are the rows with its module number.
 */
public class DeviceManager {

    private static final String DB_NAME = "tirepressure.db";

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static DeviceManager sInstance;

    private final DaoSession daoSession;

    private DeviceManager(Context context) {
        // The application context keeps a caller's Activity out of this long-lived object. The
        // database is opened, or created, on whichever thread first calls getInstance. greenDAO's
        // DevOpenHelper drops and recreates its tables when the schema version changes.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceManager(context);
        }
        return sInstance;
    }

    /** Module number the plugin's devices are stored with (see the plugins' supportList). */
    public static int moduleOf(String plugin) {
        // The constant is on the left, so null is allowed. Any other name, null included, gives
        // 12001. For example, moduleOf("MaiTirePressureExternal") is 12002 and moduleOf(null) is
        // 12001.
        return "MaiTirePressureExternal".equals(plugin) ? 12002 : 12001;
    }

    private DBDeviceDao deviceDao() {
        return daoSession.getDBDeviceDao();
    }

    /**
     * Returns null for a null id or when no row matches.
     */
    public synchronized DBDevice getDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return deviceDao().load(deviceId);
    }

    public synchronized List<DBDevice> queryByPlugin(String plugin) {
        // Rows come oldest bind first. A row whose module is neither 12001 nor 12002 never appears
        // here.
        return deviceDao().queryBuilder()
                .where(DBDeviceDao.Properties.Module.eq(moduleOf(plugin)))
                .orderAsc(DBDeviceDao.Properties.BindTime)
                .list();
    }

    public synchronized List<DBDevice> getDevices(String plugin) {
        return queryByPlugin(plugin);
    }

    /** Devices bound while offline and not yet reported to the cloud. */
    public synchronized List<DBDevice> getLocalDevices(String plugin) {
        List<DBDevice> local = new ArrayList<>();
        for (DBDevice device : queryByPlugin(plugin)) {
            // localData is boxed, so null counts the same as false.
            if (device.getLocalData() != null && device.getLocalData()) {
                local.add(device);
            }
        }
        return local;
    }

    public synchronized DBDevice saveDevice(DBDevice device) {
        // A record without an id is returned unstored. Callers can't tell this apart from a save
        // by the return value.
        if (device == null || device.getDeviceId() == null) {
            return device;
        }
        // Replaces the whole row, so null fields in this object overwrite stored values.
        deviceDao().insertOrReplace(device);
        return device;
    }

    /**
     * Stores a device record from the cloud. When the cloud copy lacks type or module, the values
     * of the stored device (or of the plugin) are kept so it stays listed under the plugin.
     */
    public synchronized DBDevice updateDevice(DBDevice device, PlatformDevice oldDevice, String plugin) {
        if (device == null) {
            return null;
        }
        // Takes the platform device's id when the cloud record has none. If both are missing,
        // getDevice returns null and saveDevice skips the write.
        if (device.getDeviceId() == null && oldDevice != null) {
            device.setDeviceId(oldDevice.getDeviceId());
        }
        DBDevice stored = getDevice(device.getDeviceId());
        if (device.getType() == null) {
            // Falls back to the stored type, else to 12.
            device.setType(stored != null && stored.getType() != null ? stored.getType() : 12);
        }
        if (device.getModule() == null) {
            // For example, a new device whose cloud copy has no module, under plugin
            // MaiTirePressureExternal, is saved with 12002 and so shows up in that plugin's lists.
            device.setModule(stored != null && stored.getModule() != null ? stored.getModule() : moduleOf(plugin));
        }
        // The connect key and channel are only carried over from a stored row, never defaulted.
        // This way a cloud copy without a key does not erase the key that BleCallbacks.getInstance
        // signs in with.
        if (stored != null) {
            if (device.getConnectKey() == null) {
                device.setConnectKey(stored.getConnectKey());
            }
            if (device.getChannel() == null) {
                device.setChannel(stored.getChannel());
            }
        }
        return saveDevice(device);
    }

    public synchronized void deleteDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        deviceDao().deleteByKey(deviceId);
        // Info and OTA rows share the device's id, so they go with it. Missing rows are simply not
        // deleted.
        daoSession.getDBDeviceInfoDao().deleteByKey(deviceId);
        daoSession.getDBDeviceOtaInfoDao().deleteByKey(deviceId);
    }

    public synchronized void deleteDevices(String plugin) {
        for (DBDevice device : queryByPlugin(plugin)) {
            // Goes through deleteDevice so each device's info and OTA rows are removed too. The
            // nested synchronized call reuses the lock this thread already holds.
            deleteDevice(device.getDeviceId());
        }
    }

    public synchronized DBDeviceInfo getDeviceInfo(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return daoSession.getDBDeviceInfoDao().load(deviceId);
    }

    public synchronized DBDeviceInfo saveDeviceInfo(DBDeviceInfo info) {
        // Info without an id is returned but not stored.
        if (info != null && info.getDeviceId() != null) {
            daoSession.getDBDeviceInfoDao().insertOrReplace(info);
        }
        return info;
    }

    public synchronized DBDeviceInfo updateDeviceInfo(DBDeviceInfo info) {
        return saveDeviceInfo(info);
    }

    public synchronized DBDeviceOtaInfo getOtaInfo(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return daoSession.getDBDeviceOtaInfoDao().load(deviceId);
    }

    public synchronized DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return getOtaInfo(deviceId);
    }

    public synchronized DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo otaInfo) {
        // OtaInfoApi stores each parsed answer here, replacing the earlier one for that device.
        if (otaInfo != null && otaInfo.getDeviceId() != null) {
            daoSession.getDBDeviceOtaInfoDao().insertOrReplace(otaInfo);
        }
        return otaInfo;
    }
}
