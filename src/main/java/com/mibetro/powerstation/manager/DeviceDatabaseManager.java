/*
 * Keeps the local greenDAO cache of devices, their OTA info and per-device info in one SQLite
 * database named MaiPowerStation, through a single shared instance. The constructor opens the
 * database, builds one DaoSession and keeps its three DAOs, and every query and write goes through
 * them. Device queries OR together type and module conditions, often with a bind-time range. The
 * sync method deletes cached devices that fall between two bind times before saving the new one.
 * Saves use insert-or-replace on the device id key, so writing an existing id overwrites that row.
 */
package com.mibetro.powerstation.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.powerstation.dao.DBDeviceDao;
import com.mibetro.powerstation.dao.DBDeviceInfoDao;
import com.mibetro.powerstation.dao.DBDeviceOtaInfoDao;
import com.mibetro.powerstation.dao.DaoMaster;
import com.mibetro.powerstation.dao.DaoSession;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DeviceDatabaseManager {
    private static final String TAG = "a";
    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static DeviceDatabaseManager instance;

    private DBDeviceDao dbDeviceDao;
    private DBDeviceOtaInfoDao dbDeviceOtaInfoDao;
    private DBDeviceInfoDao dbDeviceInfoDao;
    private DaoSession daoSession;
    private DaoMaster daoMaster;

    private DeviceDatabaseManager(Context context) {
        // onUpgrade does nothing, so a schema version change keeps the existing tables and rows;
        // onCreate from DaoMaster.OpenHelper builds the tables on first open.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "MaiPowerStation", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens or creates the database file during construction, so the first
        // getInstance call does disk work.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        dbDeviceDao = daoSession.getDBDeviceDao();
        dbDeviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        dbDeviceInfoDao = daoSession.getDBDeviceInfoDao();
    }

    public static DeviceDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The helper gets the application context, so it is not tied to the caller's Activity.
            instance = new DeviceDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void deleteDevicesByName(String deviceId) {
        // queryDevicesByName throws IllegalArgumentException for any name it does not know, so
        // this method throws as well.
        List<DBDevice> devices = queryDevicesByName(deviceId);
        if (devices != null && devices.size() > 0) {
            for (DBDevice device : devices) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    /**
     * 删除列表中的设备
     * @param types
     */
    public void deleteDevicesByTypes(List<DeviceType> types) {
        // Only exact type and module pairs match, and an empty list deletes nothing.
        List<DBDevice> devices = queryDevicesByTypeList(types);
        if (devices != null && devices.size() > 0) {
            for (DBDevice d : devices) {
                deleteDevice(d.getDeviceId());
            }
        }
    }

    /**
     * 根据蓝牙MAC查询缓存中的设备
     *
     * @param btMac
     */
    public DBDevice queryDeviceByBtMac(String btMac) {
        // When several rows share the MAC, the first row the query returns is used; no sort order
        // is set.
        List<DBDevice> dbDevices = dbDeviceDao.queryBuilder().where(DBDeviceDao.Properties.BtMac.eq(btMac)).list();
        if (dbDevices != null && dbDevices.size() > 0) {
            return dbDevices.get(0);
        }
        return null;
    }

    /**
     * 查询绑定时间在区间内的指定类型设备
     *
     * @param types
     */
    public List<DBDevice> queryDevicesByBindTime(Long startTime, Long endTime, DeviceType... types) {
        // Matches devices whose BindTime lies in [startTime, endTime], both ends included (SQL
        // BETWEEN), and, when types are given, whose type and module match any of them. For
        // example, types A and B give BindTime in range AND ((A's type and module) OR (B's type
        // and module)).
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        WhereCondition whereCondition1 = null;
        WhereCondition whereCondition2 = null;
        List<WhereCondition> otherConditions = new ArrayList<>();
        if (types != null && types.length > 0)
            for (int i = 0; i < types.length; i++) {
                DeviceType type = types[i];
                WhereCondition currentCondition = null;
                // A type or module of 0 matches rows whose Type or Module column is NULL, not rows
                // holding 0.
                if (type.getType() == 0 || type.getModule() == 0) {
                    currentCondition = builder
                            .or(DBDeviceDao.Properties.Type.isNull(),
                                    DBDeviceDao.Properties.Module.isNull());
                } else {
                    currentCondition = builder
                            .and(DBDeviceDao.Properties.Type.eq(type.getType()),
                                    DBDeviceDao.Properties.Module.eq(type.getModule()));
                }
                // The first two conditions are kept apart because builder.or takes two conditions
                // plus a varargs rest; for example, four types give or(c0, c1, [c2, c3]).
                if (i == 0) {
                    whereCondition1 = currentCondition;
                } else if (i == 1) {
                    whereCondition2 = currentCondition;
                } else {
                    otherConditions.add(currentCondition);
                }
            }
        WhereCondition whereParam = null;
        if (whereCondition1 != null && whereCondition2 != null && otherConditions.size() > 0) {
            whereParam = builder.or(whereCondition1,
                    whereCondition2, otherConditions.toArray(new WhereCondition[otherConditions.size()]));
        } else if (whereCondition1 != null && whereCondition2 != null) {
            whereParam = builder.or(whereCondition1, whereCondition2);
        } else if (whereCondition1 != null) {
            whereParam = whereCondition1;
        }
        if (whereParam != null) {
            return builder
                    .where(DBDeviceDao.Properties.BindTime.between(startTime, endTime),
                whereParam).list();
        } else {
            // With no types, only the bind-time range filters the rows.
            return builder
                    .where(DBDeviceDao.Properties.BindTime.between(startTime, endTime))
                            .list();
        }
    }


    /**
     * 查询DB中的多个type设备
     *
     * @param types
     * @return
     */
    public List<DBDevice> queryDevicesByTypes(DeviceType... types) {
        // Uses the same type and module rules as queryDevicesByBindTime, but sorts results by
        // ascending BindTime and applies no time range.
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        WhereCondition conditionAll = null;
        WhereCondition otherConditionAll = null;
        List<WhereCondition> otherConditionList = new ArrayList<>();
        if (types != null && types.length > 0)
            for (int i = 0; i < types.length; i++) {
                DeviceType type = types[i];

                WhereCondition currentCondition = null;
                if (type.getType() == 0 || type.getModule() == 0) {
                    currentCondition = builder
                            .or(DBDeviceDao.Properties.Type.isNull(),
                                    DBDeviceDao.Properties.Module.isNull());
                } else {
                    currentCondition = builder
                            .and(DBDeviceDao.Properties.Type.eq(type.getType()),
                                    DBDeviceDao.Properties.Module.eq(type.getModule()));
                }
                if (i == 0) {
                    conditionAll = currentCondition;
                } else if (i == 1) {
                    otherConditionAll = currentCondition;
                } else {
                    otherConditionList.add(currentCondition);
                }
            }
        if (conditionAll != null && otherConditionAll != null && otherConditionList.size() > 0) {
            return builder
                    .whereOr(conditionAll, otherConditionAll, otherConditionList.toArray(new WhereCondition[otherConditionList.size()]))
                    .orderAsc(DBDeviceDao.Properties.BindTime)
                    .list();
        } else if (conditionAll != null && otherConditionAll != null) {
            return builder
                    .whereOr(conditionAll, otherConditionAll).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else if (conditionAll != null) {
            return builder
                    .where(conditionAll).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else {
            // With no types at all, every cached device is returned in the DAO's default order
            // rather than by BindTime.
            return dbDeviceDao.loadAll();
        }
    }

    public List<DBDevice> queryDevicesByName(String deviceId) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        List<DBDevice> devices = null;
        // Only these two names are accepted; each maps to a fixed Type column value, and Module is
        // not checked.
        if ("MaiPowerStation".equals(deviceId)) {
            devices = builder.where(DBDeviceDao.Properties.Type.eq(46)).list();
        } else if ("MaiPowerStation1001".equals(deviceId)) {
            devices = builder.where(DBDeviceDao.Properties.Type.eq(63)).list();
        } else {
            // Any other value, including null, reaches this throw.
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        return devices;
    }

    /**
     * 查询DB中的多个type设备
     *
     * @param types
     * @return
     */
    public List<DBDevice> queryDevicesByTypeList(List<DeviceType> types) {
        // Unlike queryDevicesByTypes, a 0 type or module is matched literally, and an empty list
        // returns an empty list instead of every device; types must not be null.
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        List<WhereCondition> conditionAllList = new ArrayList<>();

        for (DeviceType type : types) {
            WhereCondition currentCondition = builder
                    .and(DBDeviceDao.Properties.Type.eq(type.getType()),
                            DBDeviceDao.Properties.Module.eq(type.getModule()));
            conditionAllList.add(currentCondition);
        }
        if (conditionAllList.size() <= 0) {
            return new ArrayList<>();
        } else if (conditionAllList.size() == 1) {
            return builder
                    .where(conditionAllList.get(0)).list();
        } else if (conditionAllList.size() == 2) {
            return builder
                    .whereOr(conditionAllList.get(0), conditionAllList.get(1)).list();
        } else {
            // Conditions after the second go into the varargs array that whereOr expects; three
            // types give a one-element array.
            WhereCondition[] leftWheres = new WhereCondition[conditionAllList.size() - 2];
            for (int i = 2; i < conditionAllList.size(); i++) {
                leftWheres[i - 2] = conditionAllList.get(i);
            }
            return builder
                    .whereOr(conditionAllList.get(0), conditionAllList.get(1), leftWheres).list();
        }

    }

    /**
     * 缓存设备
     *
     * @param dbDevice
     * @return
     */
    public DBDevice saveDevice(DBDevice dbDevice) {
        // insertOrReplace writes by the deviceId key and overwrites any existing row with that id.
        dbDeviceDao.insertOrReplace(dbDevice);

        // The row is read back by id, so the caller gets what is now stored.
        return getDevice(dbDevice.getDeviceId());
    }

    /**
     * 同步DB的设备列表（将服务端查询的设备保存到本地并清除本地与当前列表同类型的但不在当前列表中的设备列表）
     *
     * @param dbDevice
     * @param platformDevice
     * @return
     */
    public DBDevice syncDevice(DBDevice dbDevice, PlatformDevice platformDevice, List<DeviceType> types) {
        // Deletes cached devices of the given types whose BindTime lies strictly between the
        // platform device's and dbDevice's bind times, then saves dbDevice. For example, bind
        // times 1000 and 2000 give the range 1001..1999, so a same-type device bound at 1500 is
        // removed while ones at 1000 or 2000 stay. A null side opens that end to 0 or
        // Long.MAX_VALUE.
        if (platformDevice == null && dbDevice == null) {
            return null;
        }
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();

        WhereCondition whereCondition = DBDeviceDao.Properties.BindTime.between(
                platformDevice == null ? 0 : (platformDevice.getBindTime() + 1),
                dbDevice == null ? Long.MAX_VALUE : (dbDevice.getBindTime() - 1));


        List<WhereCondition> conditionAllList = new ArrayList<>();
        List<DBDevice> devices = null;
        for (DeviceType type : types) {
            WhereCondition currentCondition = builder
                    .and(DBDeviceDao.Properties.Type.eq(type.getType()),
                            DBDeviceDao.Properties.Module.eq(type.getModule()));
            conditionAllList.add(currentCondition);
        }
        // An empty types list deletes nothing, though dbDevice is still saved below.
        if (conditionAllList.size() <= 0) {
            devices = null;
        } else if (conditionAllList.size() == 1) {
            devices = builder
                    .where(conditionAllList.get(0), whereCondition).list();
        } else if (conditionAllList.size() == 2) {
            // The type conditions are ORed into one condition so the bind-time range applies to
            // all of them together.
            devices = builder
                    .where(builder.or(conditionAllList.get(0), conditionAllList.get(1)), whereCondition).list();
        } else {
            WhereCondition[] leftWheres = new WhereCondition[conditionAllList.size() - 2];
            for (int i = 2; i < conditionAllList.size(); i++) {
                leftWheres[i - 2] = conditionAllList.get(i);
            }

            devices = builder
                    .where(builder.or(conditionAllList.get(0), conditionAllList.get(1), leftWheres), whereCondition).list();
        }

        if (devices != null && devices.size() > 0) {
            for (DBDevice d : devices) {
                deleteDevice(d.getDeviceId());
            }
        }
        // With only a platform device, rows in the range are pruned and null is returned.
        if (dbDevice == null) {
            return null;
        } else {
            return saveDevice(dbDevice);
        }
    }

    public DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        // Every save stamps queryTime with the current time, replacing any value the caller set.
        deviceOtaInfo.setQueryTime(System.currentTimeMillis());
        dbDeviceOtaInfoDao.insertOrReplace(deviceOtaInfo);
        // The row is reloaded by device id, the OTA table's key.
        return dbDeviceOtaInfoDao.load(deviceOtaInfo.getDeviceId());
    }

    /**
     * 删除所有的缓存
     */
    public void deleteAllDevices() {
        // Only the device table is cleared; OTA and device-info rows remain.
        dbDeviceDao.deleteAll();
    }

    /**
     * 删除所有的缓存
     */
    public void deleteAllOtaInfo() {
        dbDeviceOtaInfoDao.deleteAll();
    }

    /**
     * 删除该id设备的缓存
     */
    public void deleteDevice(String deviceId) {
        // Only the device row is removed; the OTA row for the same id stays until deleteOtaInfo is
        // called.
        dbDeviceDao.deleteByKey(deviceId);
    }

    /**
     * 根据设备id删除历史缓存
     *
     * @param deviceId
     */
    public void deleteOtaInfo(String deviceId) {
        dbDeviceOtaInfoDao.deleteByKey(deviceId);
    }

    /**
     * 获取该deviceId对应的缓存设备
     *
     * @param deviceId
     * @return
     */
    public DBDevice getDevice(String deviceId) {
        return dbDeviceDao.load(deviceId);
    }

    /**
     * 获取预充 模块运行设备数据上报存储的本地字段 DBDeviceInfo
     * @param deviceId
     * @return
     */
    public DBDeviceInfo getDeviceInfo(String deviceId) {
        // load returns null when no info row exists for the id.
        return dbDeviceInfoDao.load(deviceId);
    }

    /**
     * 获取该deviceId对应的OTA缓存信息
     *
     * @param deviceId
     * @return
     */
    public DBDeviceOtaInfo getOtaInfo(String deviceId) {
        return dbDeviceOtaInfoDao.load(deviceId);
    }

    /**
     * 保存预充 模块运行设备数据上报存储的本地字段
     *
     * @param dbDeviceInfo
     */
    public void saveDeviceInfo(DBDeviceInfo dbDeviceInfo) {
        // Any info row already stored under the same key is overwritten.
        dbDeviceInfoDao.insertOrReplace(dbDeviceInfo);
    }

}
