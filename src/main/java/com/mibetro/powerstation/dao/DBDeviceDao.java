/*
 * Maps DBDevice objects to rows of the DB_DEVICE table for greenDAO's AbstractDao, with the string
 * deviceId as primary key. Properties, the CREATE TABLE column list, the bind indexes in
 * bindValues and the cursor offsets in both readEntity methods all follow one column order, from
 * ordinal 0 userId through ordinal 19 wifiPublicKey, so a column added or moved must change all of
 * them together. Writes go through bindValues into a prepared statement. Reads go through readKey
 * and readEntity, each taking the offset where this entity's columns start in the cursor row.
 * Wrapper types let every column except DEVICE_ID hold SQL NULL.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDevice rows in table "DB_DEVICE". */
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * createTable and dropTable spell out "DB_DEVICE" themselves instead of reading this constant,
     * so a table rename must change all three places.
     */
    public static final String TABLENAME = "DB_DEVICE";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, the column's position counted from 0. It is used as
         * the cursor offset in readEntity and, plus one, as the bind index in bindValues. The
         * fourth argument marks the primary key and the fifth is the SQL column name.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * Only DeviceId is marked as primary key, which is why the DAO's key type is String and
         * readKey reads ordinal 2.
         */
        public final static Property DeviceId = new Property(2, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Ssid = new Property(4, String.class, "ssid", false, "SSID");
        public final static Property BtMac = new Property(5, String.class, "btMac", false, "BT_MAC");
        public final static Property BtAesKey = new Property(6, String.class, "btAesKey", false, "BT_AES_KEY");
        public final static Property ConnectKey = new Property(7, String.class, "connectKey", false, "CONNECT_KEY");
        public final static Property Channel = new Property(8, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(9, Integer.class, "module", false, "MODULE");
        /**
         * The column is BIND_ABLITY as spelled here, and it must match the name createTable uses
         * exactly.
         */
        public final static Property BindAblity = new Property(10, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(11, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(12, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(13, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(14, Long.class, "bindTime", false, "BIND_TIME");
        /**
         * This is a Boolean in Java but an INTEGER in SQL: it is written as 1 or 0 and read back
         * as true for any nonzero value.
         */
        public final static Property LocalData = new Property(15, Boolean.class, "localData", false, "LOCAL_DATA");
        public final static Property CreateTimeStamp = new Property(16, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(17, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property WifiMac = new Property(18, String.class, "wifiMac", false, "WIFI_MAC");
        public final static Property WifiPublicKey = new Property(19, String.class, "wifiPublicKey", false, "WIFI_PUBLIC_KEY");
    }


    public DBDeviceDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS", so it does
        // nothing on a database that already has the table; with false it fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is TEXT PRIMARY KEY NOT NULL, so a row whose deviceId was left unbound is
        // rejected, and a plain insert of an existing deviceId breaks the primary-key constraint;
        // the trailing numbers give each column's ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DEVICE\" (" +
                "\"USER_ID\" INTEGER ," + // 0: userId
                "\"TYPE\" INTEGER ," + // 1: type
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: deviceId
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"SSID\" TEXT ," + // 4: ssid
                "\"BT_MAC\" TEXT ," + // 5: btMac
                "\"BT_AES_KEY\" TEXT ," + // 6: btAesKey
                "\"CONNECT_KEY\" TEXT ," + // 7: connectKey
                "\"CHANNEL\" INTEGER ," + // 8: channel
                "\"MODULE\" INTEGER ," + // 9: module
                "\"BIND_ABLITY\" INTEGER ," + // 10: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT ," + // 11: bindAblityName
                "\"BIND_TYPE\" INTEGER ," + // 12: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER ," + // 13: accountCarId
                "\"BIND_TIME\" INTEGER ," + // 14: bindTime
                "\"LOCAL_DATA\" INTEGER ," + // 15: localData
                "\"CREATE_TIME_STAMP\" INTEGER ," + // 16: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER ," + // 17: updateTimeStamp
                "\"WIFI_MAC\" TEXT ," + // 18: wifiMac
                "\"WIFI_PUBLIC_KEY\" TEXT);"); // 19: wifiPublicKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop succeeds even when the table is absent; with false SQLite
        // reports an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // Clearing first sets every parameter to NULL, so a field skipped below because it is null
        // does not keep a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the ordinal: userId, ordinal 0, binds at 1, and
        // wifiPublicKey, ordinal 19, binds at 20.
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        // Integer and Long fields both go through bindLong, and SQLite stores them as INTEGER
        // either way.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        // A null deviceId stays NULL here, which the NOT NULL primary key turns into a failed
        // insert.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(5, ssid);
        }
 
        String btMac = entity.getBtMac();
        if (btMac != null) {
            stmt.bindString(6, btMac);
        }
 
        String btAesKey = entity.getBtAesKey();
        if (btAesKey != null) {
            stmt.bindString(7, btAesKey);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(8, connectKey);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(9, channel);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(10, module);
        }
 
        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(11, bindAblity);
        }
 
        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(12, bindAblityName);
        }
 
        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(13, bindType);
        }
 
        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(14, accountCarId);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(15, bindTime);
        }
 
        Boolean localData = entity.getLocalData();
        if (localData != null) {
            // SQLite has no boolean type, so true is stored as 1L and false as 0L.
            stmt.bindLong(16, localData ? 1L: 0L);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(17, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(18, updateTimeStamp);
        }
 
        String wifiMac = entity.getWifiMac();
        if (wifiMac != null) {
            stmt.bindString(19, wifiMac);
        }
 
        String wifiPublicKey = entity.getWifiPublicKey();
        if (wifiPublicKey != null) {
            // Index 20 is the last of the 20 parameters, matching the 20 columns of createTable.
            stmt.bindString(20, wifiPublicKey);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the third column, so it is read at offset + 2; with offset 0 that is cursor
        // column 2.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null rather than 0
        // or false. The arguments must stay in ordinal order because they are passed by position
        // to DBDevice's constructor.
        DBDevice entity = new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ssid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // btMac
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // btAesKey
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // connectKey
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // channel
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // module
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bindAblity
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bindAblityName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // bindType
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // accountCarId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // bindTime
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // localData
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // createTimeStamp
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updateTimeStamp
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // wifiMac
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // wifiPublicKey
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Refills an existing object in place from the same offsets as the constructor form above,
        // overwriting every field including deviceId.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBtMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBtAesKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConnectKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChannel(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setModule(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBindAblity(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBindAblityName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBindType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAccountCarId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setBindTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        // getShort(...) != 0 maps 1 to true and 0 to false, and any other nonzero value also reads
        // as true.
        entity.setLocalData(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setCreateTimeStamp(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setWifiMac(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWifiPublicKey(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        // The row id SQLite assigns is ignored, because the key is the deviceId the entity already
        // carries.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDevice entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that DBDevice objects may be changed in place, as the
        // setter-based readEntity above does.
        return true;
    }

}
