/*
 * Stores paired camera devices in a greenDAO-backed SQLite database with four tables: devices
 * keyed by device id, OTA info keyed by device id, device settings keyed by BSSID, and mounted
 * sub-devices keyed by a hash of parent id plus sub-device id. The single instance opens the
 * database once, and all queries share its one session. Deleting a device cascades by the same id
 * through the OTA, settings and sub-device tables and the BLE device manager, and the type-based
 * bulk deletes go through that cascade too. Save methods write with insert-or-replace and return
 * the row re-read from its table.
 */
package com.mibetro.calverel.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.dao.DBDeviceDao;
import com.mibetro.calverel.dao.DBDeviceInfoDao;
import com.mibetro.calverel.dao.DBDeviceOtaInfoDao;
import com.mibetro.calverel.dao.DBSubDeviceInfoDao;
import com.mibetro.calverel.dao.DaoMaster;
import com.mibetro.calverel.dao.DaoSession;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DeviceDatabase {
    private static final String TAG = "e";

    private final DaoMaster daoMaster;
    private final DaoSession daoSession;

    private final DBDeviceDao dbDeviceDao;
    private final DBDeviceOtaInfoDao dbDeviceOtaInfoDao;
    private final DBDeviceInfoDao dbDeviceInfoDao;
    private final DBSubDeviceInfoDao dbSubDeviceInfoDao;

    private static DeviceDatabase instance;

    private DeviceDatabase(Context context) {
        // Opening the writable database below runs this upgrade on the calling thread when the
        // stored schema version is older.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "CalveRel_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                LogUtils.log("DbService version " + oldVersion + "-->" + newVersion);
                // Schemas at version 4 or older are rebuilt empty, losing stored rows; the return
                // skips the column steps, which the freshly created tables do not need.
                if (oldVersion <= 4) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                    return;
                }
                // Later steps are cumulative and run in order: an old version 7 runs the steps for
                // 7, 8, 9, 10 and 11, adding each missing column once.
                if (oldVersion <= 5) {
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_LANGUAGE_LIST\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_GET_SPEECH_SENS\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_PARK_MONITOR\" TEXT;");
                }
                if (oldVersion <= 6) {
                    // The catch lets the remaining steps run if the drop fails, such as when the
                    // table no longer exists.
                    try {
                        db.execSQL("DROP TABLE gpsInfo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (oldVersion <= 7) {
                    db.execSQL("ALTER TABLE \"device\" ADD \"BT_MAC\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_MAC\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"BT_AES_KEY\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_PUBLIC_KEY\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"DEVICE_ID\" TEXT;");
                }
                if (oldVersion <= 8) {
                    //添加挂载设备表
                    DBSubDeviceInfoDao.createTable(db, true);
                }
                //更新远程升级信息表
                if (oldVersion <= 9) {
                    db.execSQL("ALTER TABLE \"deviceOtaInfo\" ADD \"FORCED\" TEXT;");
                }
                if (oldVersion <= 10) {
                    db.execSQL("ALTER TABLE \"deviceOtaInfo\" ADD \"CHANNEL\" TEXT;");
                }
                if (oldVersion <= 11) {
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"WIFI_PWD\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"SSID\" TEXT;");
                }
            }
        };
        // getWritableDatabase creates or upgrades the schema here, so construction may block while
        // that runs.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        dbDeviceDao = daoSession.getDBDeviceDao();
        dbDeviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        dbDeviceInfoDao = daoSession.getDBDeviceInfoDao();
        dbSubDeviceInfoDao = daoSession.getDBSubDeviceInfoDao();
    }

    private List<DBDeviceInfo> queryDeviceInfos(String keyOrSerialOrUuid) {
        // Matches on either the BSSID or the device id column, so one key can return several rows.
        return dbDeviceInfoDao.queryBuilder().whereOr(DBDeviceInfoDao.Properties.Bssid.eq(keyOrSerialOrUuid),
                DBDeviceInfoDao.Properties.DeviceId.eq(keyOrSerialOrUuid)).list();
    }

    public static DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private void mergeContent(List<DBSubDeviceInfo> list,
                              SubDevice subDevice) {
        // Copies the stored JSON content of the matching row onto the incoming sub-device,
        // replacing what it carried. It then removes that row from the list so syncSubDevices will
        // not delete it. The break is needed because continuing the for-each after a removal could
        // throw ConcurrentModificationException.
        if (list != null && list.size() > 0) {
            for (DBSubDeviceInfo info : list) {
                if (info.getId().equals(subDevice.getId())) {
                    if (!TextUtils.isEmpty(info.getContent())) {
                        subDevice.setContent((List<SubDevice.ContentBean>) JsonUtils
                                .fromJson(info.getContent(),
                                        new TypeToken<List<SubDevice.ContentBean>>() {
                                        }
                                                .getType()));
                    }
                    list.remove(info);
                    break;
                }
            }
        }
    }

    public DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        dbDeviceOtaInfoDao.insertOrReplace(deviceOtaInfo);
        // Re-reads by device id, so the caller gets the row as stored under that key.
        return dbDeviceOtaInfoDao.load(deviceOtaInfo.getDeviceId());
    }

    public DBSubDeviceInfo saveSubDeviceInfo(DBSubDeviceInfo subDeviceInfo) {
        dbSubDeviceInfoDao.insertOrReplace(subDeviceInfo);
        return dbSubDeviceInfoDao.load(subDeviceInfo.getPk());
    }

    public DBSubDeviceInfo saveSubDevice(SubDevice subDevice) {
        DBSubDeviceInfo subDeviceInfo = new DBSubDeviceInfo();
        subDeviceInfo.setId(subDevice.getId());
        subDeviceInfo.setType(subDevice.getType());
        subDeviceInfo.setOfflineDeviceId(subDevice.getOfflineDeviceId());
        subDeviceInfo.setContent(JsonUtils.toJson(subDevice.getContent()));
        // The key is a hash of the parent id followed by the sub-device id, so saving the same
        // pair again replaces the row; deleteSubDevice builds the same key.
        subDeviceInfo.setPk(HashUtils.hash(subDevice.getOfflineDeviceId() + subDevice.getId()));

        return saveSubDeviceInfo(subDeviceInfo);
    }

    /**
     * Example: with stored ids 1, 2, 3 and incoming 1, 2, rows 1 and 2 are merged and rewritten,
     * and row 3 is deleted unless its unbind flag is true. A null or empty incoming list deletes
     * every stored row for the parent that is not flagged unbind.
     */
    public void syncSubDevices(String offlineDeviceId, List<SubDevice> subDevices) {
        // Rows left in this list after merging are sub-devices no longer reported for this parent.
        List<DBSubDeviceInfo> dbSubDeviceInfos = querySubDevices(offlineDeviceId);
        if (subDevices != null && subDevices.size() > 0) {
            for (SubDevice sd : subDevices) {
                mergeContent(dbSubDeviceInfos, sd);
                saveSubDevice(sd);
            }
        }
        if (dbSubDeviceInfos != null && dbSubDeviceInfos.size() > 0) {
            for (DBSubDeviceInfo dbSubDeviceInfo : dbSubDeviceInfos) {
                // An unbind of null counts as false, so such rows are deleted.
                if (dbSubDeviceInfo.getUnbind() != null && dbSubDeviceInfo.getUnbind()) {
                    continue;
                }
                deleteSubDeviceByKey(dbSubDeviceInfo.getPk());
            }
        }
    }

    public void deleteDevice(String token) {
        // The same token is the key of the device and OTA rows. It is also matched against BSSID
        // or device id in the settings table, and used as the parent id of sub-devices.
        dbDeviceDao.deleteByKey(token);
        dbDeviceOtaInfoDao.deleteByKey(token);
        List<DBDeviceInfo> deviceInfos = queryDeviceInfos(token);
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (DBDeviceInfo deviceInfo : deviceInfos) {
                dbDeviceInfoDao.delete(deviceInfo);
            }
        }
        BleDeviceManager.getInstance().removeDevice(token);
        List<DBSubDeviceInfo> subDeviceInfos = querySubDevices(token);
        if (subDeviceInfos != null && subDeviceInfos.size() > 0) {
            for (DBSubDeviceInfo subDeviceInfo : subDeviceInfos) {
                dbSubDeviceInfoDao.delete(subDeviceInfo);
            }
        }
    }

    public void refreshDevices(String pluginId) {
        IPlatformPlugin plugin = BaseApplication
                .fromContext(BaseApplication.getAppContext())
                .getPlatformPlugins().get(pluginId);
        // Deletes through deleteDevicesOfTypes, so each device's related rows go too.
        deleteDevicesOfTypes(plugin.supportList());
    }

    public void deleteDevicesOfTypes(List<DeviceType> types) {
        List<DBDevice> devices = queryDevices(types);
        if (devices != null && devices.size() > 0) {
            for (DBDevice device : devices) {
                // Each device goes through deleteDevice, so its OTA, settings and sub-device rows
                // and its BLE entry go with it.
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public DBDevice getDevice(String deviceId) {
        // Null or empty ids return null without touching the database.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return dbDeviceDao.load(deviceId);
    }

    public DBDevice findDeviceByBtMac(String deviceBtMac) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            return null;
        }
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        // Only the all-lowercase and all-uppercase forms are matched, so a MAC stored in mixed
        // case is not found; with several matches the first row is returned.
        List<DBDevice> devices = builder.whereOr(
                DBDeviceDao.Properties.BtMac.eq(deviceBtMac.toLowerCase()),
                DBDeviceDao.Properties.BtMac.eq(deviceBtMac.toUpperCase())).list();
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    public DBDevice findDeviceByIdOrWifiMac(String deviceIdOrDeviceWifiMac) {
        if (TextUtils.isEmpty(deviceIdOrDeviceWifiMac)) {
            return null;
        }
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        // The id matches exactly; the Wi-Fi MAC matches in lower or upper case.
        List<DBDevice> devices = builder.whereOr(
                DBDeviceDao.Properties.DeviceId.eq(deviceIdOrDeviceWifiMac),
                DBDeviceDao.Properties.WifiMac.eq(deviceIdOrDeviceWifiMac.toLowerCase()),
                DBDeviceDao.Properties.WifiMac.eq(deviceIdOrDeviceWifiMac.toUpperCase())).list();
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    public DBDeviceInfo findDeviceInfo(String deviceIdOrDeviceWifiMac) {
        List<DBDeviceInfo> deviceInfos = queryDeviceInfos(deviceIdOrDeviceWifiMac);
        if (deviceInfos != null && deviceInfos.size() > 0) {
            // With several rows, such as one matched by BSSID and another by device id, the row
            // whose device id equals the argument wins; otherwise the first row is returned.
            if (deviceInfos.size() == 1) {
                return deviceInfos.get(0);
            }
            for (DBDeviceInfo deviceInfo : deviceInfos) {
                if (deviceIdOrDeviceWifiMac.equals(deviceInfo.getDeviceId())) {
                    return deviceInfo;
                }
            }
            return deviceInfos.get(0);
        }
        return null;
    }

    public DBDeviceOtaInfo findOtaInfoByChannel(Long channel) {
        if (channel == null) {
            return null;
        }
        QueryBuilder<DBDeviceOtaInfo> builder = dbDeviceOtaInfoDao.queryBuilder();
        List<DBDeviceOtaInfo> infos = builder.where(
                DBDeviceOtaInfoDao.Properties.Channel.eq(channel)).list();
        // Only the first row for a channel is returned.
        if (infos.size() == 0) {
            return null;
        }
        return infos.get(0);
    }

    public List<DBSubDeviceInfo> querySubDevices(String offlineDeviceId) {
        QueryBuilder<DBSubDeviceInfo> builder = dbSubDeviceInfoDao.queryBuilder();
        return builder.where(
                DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(offlineDeviceId))
                .list();
    }

    public List<DBSubDeviceInfo> querySubDevicesByType(String offlineDeviceId, int type) {
        QueryBuilder<DBSubDeviceInfo> builder = dbSubDeviceInfoDao.queryBuilder();
        return builder.where(
                DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(offlineDeviceId),
                DBSubDeviceInfoDao.Properties.Type.eq(type))
                .list();
    }

    public boolean hasSubDevices(String offlineDeviceId) {
        // True only if the parent has at least one sub-device of type 1.
        List<DBSubDeviceInfo> list = querySubDevicesByType(offlineDeviceId, 1);
        return (list != null && list.size() > 0);
    }

    public List<DBDevice> queryDevicesByPlugin(String pluginId) {
        IPlatformPlugin plugin = BaseApplication
                .fromContext(BaseApplication.getAppContext())
                .getPlatformPlugins().get(pluginId);
        // Same plugin lookup as refreshDevices; the plugin's supported types decide the query.
        return queryDevices(plugin.supportList());
    }

    public List<DBDevice> queryDevices(List<DeviceType> types) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        // Each type becomes (Type AND Module), and the conditions are then ORed. greenDAO's
        // whereOr takes two conditions plus varargs, hence the split by count. Zero types return
        // an empty list without querying, and one type uses where. With four types, conditions 2
        // and 3 go into others.
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType type : types) {
            conditions.add(
                builder.and(
                    DBDeviceDao.Properties.Type.eq(type.getType()),
                    DBDeviceDao.Properties.Module.eq(type.getModule())
                )
            );
        }
        if (conditions.size() <= 0) {
            return new ArrayList<>();
        } else if (conditions.size() == 1) {
            return builder.where(conditions.get(0)).list();
        } else if (conditions.size() == 2) {
            return builder.whereOr(conditions.get(0), conditions.get(1)).list();
        }
        WhereCondition[] others = new WhereCondition[conditions.size() - 2];
        for (int i = 2; i < conditions.size(); i++) {
            others[i-2] = conditions.get(i);
        }
        return builder.whereOr(conditions.get(0), conditions.get(1), others).list();
    }

    /**
     * Same as queryDevices, but each type condition also requires LocalData to be true.
     */
    public List<DBDevice> queryLocalDevices(List<DeviceType> types) {
        QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType type : types) {
            conditions.add(
                builder.and(
                    DBDeviceDao.Properties.Type.eq(type.getType()),
                    DBDeviceDao.Properties.Module.eq(type.getModule()),
                    DBDeviceDao.Properties.LocalData.eq(true)

                )
            );
        }
        if (conditions.size() <= 0) {
            return new ArrayList<>();
        } else if (conditions.size() == 1) {
            return builder.where(conditions.get(0)).list();
        } else if (conditions.size() == 2) {
            return builder.whereOr(conditions.get(0), conditions.get(1)).list();
        }
        WhereCondition[] others = new WhereCondition[conditions.size() - 2];
        for (int i = 2; i < conditions.size(); i++) {
            others[i-2] = conditions.get(i);
        }
        return builder.whereOr(conditions.get(0), conditions.get(1), others).list();
    }

    public DBDevice saveDevice(DBDevice device) {
        dbDeviceDao.insertOrReplace(device);
        // Returns the row as read back by its device id.
        return getDevice(device.getDeviceId());
    }

    public DBDevice updateDeviceBindings(DBDevice dbDevice, PlatformDevice pd, List<DeviceType> types) {
        // With both arguments null, nothing is deleted or saved and null is returned.
        if (pd != null || dbDevice != null) {
            QueryBuilder<DBDevice> builder = dbDeviceDao.queryBuilder();
            // Devices of these types bound strictly between the two bind times are removed
            WhereCondition lowerCondition = DBDeviceDao.Properties.BindTime.between(pd == null ? 0L : pd.getBindTime() + 1,
                    dbDevice == null ? Long.MAX_VALUE : dbDevice.getBindTime() - 1);
            List<WhereCondition> conditions = new ArrayList<>();
            for (DeviceType type : types) {
                conditions.add(
                        builder.and(
                                DBDeviceDao.Properties.Type.eq(type.getType()),
                                DBDeviceDao.Properties.Module.eq(type.getModule())
                        )
                );
            }
            List<DBDevice> localList = null;
            // With no types nothing is deleted, but dbDevice is still saved below.
            if (conditions.size() <= 0) {
                localList = null;
            } else if (conditions.size() == 1) {
                // where ANDs the type condition with the bind-time range.
                localList = builder.where(conditions.get(0), lowerCondition).list();
            } else if (conditions.size() == 2) {
                localList = builder.where(builder.or(conditions.get(0), conditions.get(1)), lowerCondition).list();
            } else {
                WhereCondition[] others = new WhereCondition[conditions.size() - 2];
                for (int i = 2; i < conditions.size(); i++) {
                    others[i - 2] = conditions.get(i);
                }
                localList = builder.where(builder.or(conditions.get(0), conditions.get(1), others), lowerCondition).list();
            }
            if (localList != null && localList.size() > 0) {
                for (DBDevice device : localList) {
                    // Removed through deleteDevice, so their related rows go too.
                    deleteDevice(device.getDeviceId());
                }
            }
            if (dbDevice == null) {
                return null;
            }
            return saveDevice(dbDevice);
        }
        return null;
    }

    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo deviceInfo) {
        dbDeviceInfoDao.insertOrReplace(deviceInfo);
        // Re-read by BSSID, the key of this table.
        return dbDeviceInfoDao.load(deviceInfo.getBssid());
    }

    public void clearSubDevices() {
        // Removes sub-devices of every parent, including those flagged unbind.
        dbSubDeviceInfoDao.deleteAll();
    }

    public void deleteSubDevice(SubDevice device) {
        // This is the same key saveSubDevice builds, so it removes the row that method wrote.
        deleteSubDeviceByKey(HashUtils.hash(
                device.getOfflineDeviceId() + device.getId()));
    }

    public void deleteSubDeviceByKey(String key) {
        dbSubDeviceInfoDao.deleteByKey(key);
    }

    /**
     * Whether the camera's Wi-Fi is meant to stay on: its last read "Wi-Fi on at boot" setting
     * is on (flag "1" on hisi models, ON on mstar models). Unknown devices give false.
     */
    public boolean shouldKeepWifi(String deviceId) {
        // Found by device id or BSSID through findDeviceInfo.
        DBDeviceInfo info = findDeviceInfo(deviceId);
        if (info == null) {
            return false;
        }
        String value = info.getApkPwrOnWifi();
        return CalveRelConstants.FLAG_ON.equals(value) || CalveRelConstants.VALUE_ON.equals(value);
    }

    public DBDeviceOtaInfo getOtaInfo(String token) {
        // Loaded by the same token used as the device id key.
        return dbDeviceOtaInfoDao.load(token);
    }

    public DBSubDeviceInfo getSubDeviceInfo(String pk) {
        return dbSubDeviceInfoDao.load(pk);
    }

    public void deleteOtaInfo(String key) {
        dbDeviceOtaInfoDao.deleteByKey(key);
    }

}
