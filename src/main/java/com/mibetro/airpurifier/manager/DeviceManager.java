package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.airpurifier.dao.DBDeviceDao;
import com.mibetro.airpurifier.dao.DBDeviceFilterElementDao;
import com.mibetro.airpurifier.dao.DaoMaster;
import com.mibetro.airpurifier.dao.DaoSession;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the bound air purifiers, their last read values, filter elements and OTA check
 * results (database "airpurifier.db"). A plugin's devices are the rows with its module number.
 */
public class DeviceManager {

    private static final String DB_NAME = "airpurifier.db";

    private static DeviceManager sInstance;

    private final DaoSession daoSession;

    private DeviceManager(Context context) {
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
        return "Mai2AirPurifier".equals(plugin) ? 19001 : 17001;
    }

    /** Device type of the plugin's devices (see the plugins' supportList). */
    public static int typeOf(String plugin) {
        return "Mai2AirPurifier".equals(plugin) ? 19 : 17;
    }

    private DBDeviceDao deviceDao() {
        return daoSession.getDBDeviceDao();
    }

    private DBDeviceFilterElementDao filterDao() {
        return daoSession.getDBDeviceFilterElementDao();
    }

    public synchronized DBDevice getDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return deviceDao().load(deviceId);
    }

    public synchronized List<DBDevice> getDevicesByPlugin(String plugin) {
        return deviceDao().queryBuilder()
                .where(DBDeviceDao.Properties.Module.eq(moduleOf(plugin)))
                .orderAsc(DBDeviceDao.Properties.BindTime)
                .list();
    }

    public synchronized List<DBDevice> getDevices(String plugin) {
        return getDevicesByPlugin(plugin);
    }

    /** Devices bound while offline and not yet reported to the cloud. */
    public synchronized List<DBDevice> getLocalDevices(String plugin) {
        List<DBDevice> local = new ArrayList<>();
        for (DBDevice device : getDevicesByPlugin(plugin)) {
            if (device.getLocalData() != null && device.getLocalData()) {
                local.add(device);
            }
        }
        return local;
    }

    public synchronized DBDevice saveDevice(DBDevice device) {
        if (device == null || device.getDeviceId() == null) {
            return device;
        }
        deviceDao().insertOrReplace(device);
        return device;
    }

    /**
     * Stores a device record from the cloud. When the cloud copy lacks type or module, the values
     * of the stored device (or of the plugin) are kept so it stays listed under the plugin; the
     * connect key only the phone knows is kept too.
     */
    public synchronized DBDevice updateDevice(DBDevice device, PlatformDevice oldDevice, String plugin) {
        if (device == null) {
            return null;
        }
        if (device.getDeviceId() == null && oldDevice != null) {
            device.setDeviceId(oldDevice.getDeviceId());
        }
        DBDevice stored = getDevice(device.getDeviceId());
        if (device.getType() == null) {
            device.setType(stored != null && stored.getType() != null ? stored.getType() : typeOf(plugin));
        }
        if (device.getModule() == null) {
            device.setModule(stored != null && stored.getModule() != null ? stored.getModule() : moduleOf(plugin));
        }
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

    /** Removes the device with its info, OTA result and filter elements. */
    public synchronized void deleteDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        deviceDao().deleteByKey(deviceId);
        daoSession.getDBDeviceInfoDao().deleteByKey(deviceId);
        daoSession.getDBDeviceOtaInfoDao().deleteByKey(deviceId);
        filterDao().deleteInTx(getFilterElements(deviceId));
    }

    public synchronized void deleteDevices(String plugin) {
        for (DBDevice device : getDevicesByPlugin(plugin)) {
            deleteDevice(device.getDeviceId());
        }
    }

    /** Drops everything stored for the plugin's devices (used when the plugin cache is cleared). */
    public synchronized void resetDevice(String plugin) {
        deleteDevices(plugin);
    }

    public synchronized DBDeviceInfo getDeviceInfo(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        return daoSession.getDBDeviceInfoDao().load(deviceId);
    }

    public synchronized DBDeviceInfo saveDeviceInfo(DBDeviceInfo info) {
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
        if (otaInfo != null && otaInfo.getDeviceId() != null) {
            daoSession.getDBDeviceOtaInfoDao().insertOrReplace(otaInfo);
        }
        return otaInfo;
    }

    /** All filter elements recorded for the device, oldest first. */
    public synchronized List<DBDeviceFilterElement> getFilterElements(String deviceId) {
        if (deviceId == null) {
            return new ArrayList<>();
        }
        return filterDao().queryBuilder()
                .where(DBDeviceFilterElementDao.Properties.DeviceId.eq(deviceId))
                .orderAsc(DBDeviceFilterElementDao.Properties.Id)
                .list();
    }

    public synchronized DBDeviceFilterElement getFilterElement(Long id) {
        if (id == null) {
            return null;
        }
        return filterDao().load(id);
    }

    /** Inserts or updates the element; a new element gets its id here. */
    public synchronized DBDeviceFilterElement saveFilterElement(DBDeviceFilterElement element) {
        if (element == null) {
            return null;
        }
        filterDao().insertOrReplace(element);
        return element;
    }

    public synchronized void removeFilterElement(Long id) {
        if (id != null) {
            filterDao().deleteByKey(id);
        }
    }
}
