/*
 * Maps DBDevice objects to rows of the SQLite table "device" for greenDAO, keyed by the text
 * deviceId. The Properties list, the CREATE TABLE columns, the statement bindings and the cursor
 * reads all follow one column order. Column n is Property ordinal n, cursor column offset + n and
 * bind parameter n + 1. greenDAO calls bindValues when writing and the readEntity overloads when
 * loading, and uses readKey and getKey to match rows to entities in the session's identity scope.
 * Adding or moving a column means changing all of these places in step.
 */
package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDevice rows in table "device". */
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * greenDAO's DaoConfig reads this constant when the DAO is configured, so it must equal the
     * table name written in createTable and dropTable.
     */
    public static final String TABLENAME = "device";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (fourth argument true), matching
         * the TEXT PRIMARY KEY NOT NULL column.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Ssid = new Property(4, String.class, "ssid", false, "SSID");
        public final static Property ConnectKey = new Property(5, String.class, "connectKey", false, "CONNECT_KEY");
        public final static Property Channel = new Property(6, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(7, Integer.class, "module", false, "MODULE");
        public final static Property BindAblity = new Property(8, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(9, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(10, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(11, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(12, Long.class, "bindTime", false, "BIND_TIME");
        /**
         * A Boolean property kept in an INTEGER column, written as 1 or 0 by bindValues.
         */
        public final static Property LocalData = new Property(13, Boolean.class, "localData", false, "LOCAL_DATA");
    }


    /**
     * Constructor that takes only a config and ties the DAO to no session.
     */
    public DBDeviceDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor DaoSession uses, passing its own cloned config and itself.
     */
    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS", so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"USER_ID\" INTEGER ," + // 1: userId
                "\"TYPE\" INTEGER ," + // 2: type
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"SSID\" TEXT ," + // 4: ssid
                "\"CONNECT_KEY\" TEXT ," + // 5: connectKey
                "\"CHANNEL\" INTEGER ," + // 6: channel
                "\"MODULE\" INTEGER ," + // 7: module
                "\"BIND_ABLITY\" INTEGER ," + // 8: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT ," + // 9: bindAblityName
                "\"BIND_TYPE\" INTEGER ," + // 10: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER ," + // 11: accountCarId
                "\"BIND_TIME\" INTEGER ," + // 12: bindTime
                "\"LOCAL_DATA\" INTEGER);"); // 13: localData
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table together with every stored row; ifExists true avoids an error when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // The statement is reused from entity to entity, so old bindings are cleared first. A
        // field that is null below is then left unbound and stored as SQL NULL, not as the
        // previous entity's value.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // A null deviceId leaves parameter 1 NULL, which the NOT NULL primary-key column
            // refuses, so only devices with an id can be stored.
            stmt.bindString(1, deviceId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are widened to long for bindLong and stored by SQLite as INTEGER.
            stmt.bindLong(3, type);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(5, ssid);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(6, connectKey);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(7, channel);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(8, module);
        }
 
        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(9, bindAblity);
        }
 
        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(10, bindAblityName);
        }
 
        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(11, bindType);
        }
 
        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(12, accountCarId);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(13, bindTime);
        }
 
        Boolean localData = entity.getLocalData();
        if (localData != null) {
            // Writes true as 1 and false as 0. A null Boolean stays NULL, so the column holds
            // three states.
            stmt.bindLong(14, localData ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at the cursor offset itself; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor: zero for a plain load,
        // larger when other columns come first. With offset 4, for example, localData is read from
        // column 17. Any nonzero stored short reads back as true.
        DBDevice entity = new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ssid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // connectKey
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // channel
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // module
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // bindAblity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bindAblityName
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bindType
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // accountCarId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // bindTime
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // localData
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // call above, so the two must change together.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnectKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChannel(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModule(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBindAblity(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBindAblityName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBindType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAccountCarId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setBindTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocalData(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        // The key is the text deviceId, not SQLite's row id, so rowId is ignored and the entity is
        // returned unchanged.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDevice entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing DBDevice rows as well as insert new ones.
        return true;
    }

}
