/*
 * Maps DBDeviceInfo objects to rows of the SQLite table "deviceInfo" and back, for the greenDAO
 * AbstractDao base class that issues the actual SQL. Rows are keyed by the text bssid column; the
 * other sixteen columns are TEXT except TIMESTAMP, which is INTEGER. One column order ties
 * together the Properties ordinals, the CREATE TABLE statement, the one-based bind slots in
 * bindValues and the offset-based cursor reads in readKey and both readEntity methods. Adding or
 * moving a column therefore means editing all of them together. createTable and dropTable are
 * static and work on a database handle without a DAO instance.
 */
package com.mibetro.calverel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.calverel.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceInfo".
*/
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    /**
     * Table name used by the base class; createTable and dropTable repeat "deviceInfo" literally,
     * so a rename must touch all three.
     */
    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Bssid, not DeviceId, is this table's primary key (fourth argument true), which makes
         * String the DAO's key type and bssid the value getKey returns.
         */
        public final static Property Bssid = new Property(0, String.class, "bssid", true, "BSSID");
        /**
         * A plain column here; the SQL declares no REFERENCES clause, so nothing in the schema
         * ties it to the "device" table or requires it to be set.
         */
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property FWversion = new Property(2, String.class, "FWversion", false, "FWVERSION");
        public final static Property FWversionDate = new Property(3, String.class, "FWversionDate", false, "FWVERSION_DATE");
        /**
         * The only numeric field; every other value, including the storage and setting fields, is
         * kept as text and read back as the same string.
         */
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ApkTFStatus = new Property(5, String.class, "apkTFStatus", false, "APK_TFSTATUS");
        public final static Property ApkLanguage = new Property(6, String.class, "apkLanguage", false, "APK_LANGUAGE");
        public final static Property ApkLanguageList = new Property(7, String.class, "apkLanguageList", false, "APK_LANGUAGE_LIST");
        public final static Property ApkGetSpeechSens = new Property(8, String.class, "apkGetSpeechSens", false, "APK_GET_SPEECH_SENS");
        public final static Property ApkParkMonitor = new Property(9, String.class, "apkParkMonitor", false, "APK_PARK_MONITOR");
        public final static Property ApkPwrOnWifi = new Property(10, String.class, "apkPwrOnWifi", false, "APK_PWR_ON_WIFI");
        public final static Property ApkNormalStorageAvailable = new Property(11, String.class, "apkNormalStorageAvailable", false, "APK_NORMAL_STORAGE_AVAILABLE");
        public final static Property ApkEventStorageAvailable = new Property(12, String.class, "apkEventStorageAvailable", false, "APK_EVENT_STORAGE_AVAILABLE");
        public final static Property GSensor = new Property(13, String.class, "GSensor", false, "GSENSOR");
        public final static Property LCDPower = new Property(14, String.class, "LCDPower", false, "LCDPOWER");
        public final static Property WifiPwd = new Property(15, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Ssid = new Property(16, String.class, "ssid", false, "SSID");
    }


    /**
     * Both constructors only pass their arguments on to AbstractDao, the second together with the
     * owning DaoSession.
     */
    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true inserts IF NOT EXISTS, so repeated setup against an existing table
        // succeeds instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BSSID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects a plain insert with a null bssid
        // or one already stored. Two rows may share a DEVICE_ID, because that column has no
        // uniqueness constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" + //
                "\"BSSID\" TEXT PRIMARY KEY NOT NULL," + // 0: bssid
                "\"DEVICE_ID\" TEXT," + // 1: deviceId
                "\"FWVERSION\" TEXT," + // 2: FWversion
                "\"FWVERSION_DATE\" TEXT," + // 3: FWversionDate
                "\"TIMESTAMP\" INTEGER," + // 4: timestamp
                "\"APK_TFSTATUS\" TEXT," + // 5: apkTFStatus
                "\"APK_LANGUAGE\" TEXT," + // 6: apkLanguage
                "\"APK_LANGUAGE_LIST\" TEXT," + // 7: apkLanguageList
                "\"APK_GET_SPEECH_SENS\" TEXT," + // 8: apkGetSpeechSens
                "\"APK_PARK_MONITOR\" TEXT," + // 9: apkParkMonitor
                "\"APK_PWR_ON_WIFI\" TEXT," + // 10: apkPwrOnWifi
                "\"APK_NORMAL_STORAGE_AVAILABLE\" TEXT," + // 11: apkNormalStorageAvailable
                "\"APK_EVENT_STORAGE_AVAILABLE\" TEXT," + // 12: apkEventStorageAvailable
                "\"GSENSOR\" TEXT," + // 13: GSensor
                "\"LCDPOWER\" TEXT," + // 14: LCDPower
                "\"WIFI_PWD\" TEXT," + // 15: wifiPwd
                "\"SSID\" TEXT);"); // 16: ssid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true makes dropping an absent table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first sets every slot to NULL, which is what each null field below must store,
        // since it is skipped rather than bound; without it a reused statement would keep values
        // from the previous entity.
        stmt.clearBindings();
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            // Slots are one-based, so the slot equals the Property ordinal plus one: bssid
            // (ordinal 0) uses slot 1 and ssid (ordinal 16) uses slot 17.
            stmt.bindString(1, bssid);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(3, FWversion);
        }
 
        String FWversionDate = entity.getFWversionDate();
        if (FWversionDate != null) {
            stmt.bindString(4, FWversionDate);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // The Long is unboxed for bindLong; it is reached only after the null check, since
            // unboxing null would throw a NullPointerException.
            stmt.bindLong(5, timestamp);
        }
 
        String apkTFStatus = entity.getApkTFStatus();
        if (apkTFStatus != null) {
            stmt.bindString(6, apkTFStatus);
        }
 
        String apkLanguage = entity.getApkLanguage();
        if (apkLanguage != null) {
            stmt.bindString(7, apkLanguage);
        }
 
        String apkLanguageList = entity.getApkLanguageList();
        if (apkLanguageList != null) {
            stmt.bindString(8, apkLanguageList);
        }
 
        String apkGetSpeechSens = entity.getApkGetSpeechSens();
        if (apkGetSpeechSens != null) {
            stmt.bindString(9, apkGetSpeechSens);
        }
 
        String apkParkMonitor = entity.getApkParkMonitor();
        if (apkParkMonitor != null) {
            stmt.bindString(10, apkParkMonitor);
        }
 
        String apkPwrOnWifi = entity.getApkPwrOnWifi();
        if (apkPwrOnWifi != null) {
            stmt.bindString(11, apkPwrOnWifi);
        }
 
        String apkNormalStorageAvailable = entity.getApkNormalStorageAvailable();
        if (apkNormalStorageAvailable != null) {
            stmt.bindString(12, apkNormalStorageAvailable);
        }
 
        String apkEventStorageAvailable = entity.getApkEventStorageAvailable();
        if (apkEventStorageAvailable != null) {
            stmt.bindString(13, apkEventStorageAvailable);
        }
 
        String GSensor = entity.getGSensor();
        if (GSensor != null) {
            stmt.bindString(14, GSensor);
        }
 
        String LCDPower = entity.getLCDPower();
        if (LCDPower != null) {
            stmt.bindString(15, LCDPower);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(16, wifiPwd);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            // The last slot is 17, matching the seventeen columns; a column added to the table
            // needs its own slot after this one.
            stmt.bindString(17, ssid);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset is where that block starts in
        // the row, so the read stays correct when other columns precede it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before its getter, so a stored NULL becomes null
        // rather than a value such as 0 for the timestamp. The arguments follow the DBDeviceInfo
        // constructor's parameter order, which must match the Properties ordinals; for example,
        // offset + 4 feeds timestamp.
        DBDeviceInfo entity = new DBDeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bssid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FWversion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FWversionDate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // timestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // apkTFStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // apkLanguage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // apkLanguageList
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // apkGetSpeechSens
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // apkParkMonitor
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // apkPwrOnWifi
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // apkNormalStorageAvailable
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // apkEventStorageAvailable
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // GSensor
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // LCDPower
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // wifiPwd
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // ssid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Overwrites all seventeen fields of an existing object using the same mapping as the
        // constructor path, so a caller's instance can be reloaded in place.
        entity.setBssid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFWversion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFWversionDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL timestamp becomes null, not 0L, so callers can tell a missing value from zero.
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setApkTFStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApkLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setApkLanguageList(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setApkGetSpeechSens(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setApkParkMonitor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setApkPwrOnWifi(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setApkNormalStorageAvailable(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setApkEventStorageAvailable(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGSensor(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLCDPower(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWifiPwd(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSsid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
 }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // The key is the caller-set bssid, not SQLite's rowId, so rowId is ignored and the key is
        // whatever the entity already held when it was inserted.
        return entity.getBssid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getBssid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that rows of this table may be updated and loaded
        // entities refreshed through the in-place readEntity.
        return true;
    }
    
}
