/*
 * Maps DBAccountHomeStreamTip entities to and from the SQLite table of the same name, using the
 * greenDAO AbstractDao machinery. Every column position is the same in Properties, the CREATE
 * TABLE statement, readEntity and bindValues: cursor offset equals the property ordinal and the
 * bind index is one more. All fields are nullable: bindValues leaves null fields unbound, so they
 * are stored as NULL, and readEntity turns NULL back into null. tipId is the key, and
 * updateKeyAfterInsert writes the database-assigned row id back into the entity.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBAccountHomeStreamTip".
*/
public class DBAccountHomeStreamTipDao extends AbstractDao<DBAccountHomeStreamTip, Long> {

    /**
     * Table name used by the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "DBAccountHomeStreamTip";

    /**
     * Properties of entity DBAccountHomeStreamTip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, whether it is the primary key,
         * and the column name; only TipId is marked as the key.
         */
        public final static Property TipId = new Property(0, Long.class, "tipId", true, "TIP_ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Channel = new Property(4, Long.class, "channel", false, "CHANNEL");
        public final static Property DeviceModule = new Property(5, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(6, Integer.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property CreateTimestamp = new Property(7, String.class, "createTimestamp", false, "CREATE_TIMESTAMP");
        public final static Property AdvertisementId = new Property(8, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
        public final static Property ShortcutId = new Property(9, String.class, "shortcutId", false, "SHORTCUT_ID");
    }


    /**
     * Constructor without a session, for use when the DAO is built outside a DaoSession.
     */
    public DBAccountHomeStreamTipDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used when the DAO is created by a DaoSession, which gives it access to that
     * session.
     */
    public DBAccountHomeStreamTipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so inserting with TIP_ID unbound
        // makes the database assign an id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBAccountHomeStreamTip\" (" + //
                "\"TIP_ID\" INTEGER PRIMARY KEY ," + // 0: tipId
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"TYPE\" INTEGER," + // 3: type
                "\"CHANNEL\" INTEGER," + // 4: channel
                "\"DEVICE_MODULE\" INTEGER," + // 5: deviceModule
                "\"DEVICE_TYPE\" INTEGER," + // 6: deviceType
                "\"CREATE_TIMESTAMP\" TEXT," + // 7: createTimestamp
                "\"ADVERTISEMENT_ID\" TEXT," + // 8: advertisementId
                "\"SHORTCUT_ID\" TEXT);"); // 9: shortcutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBAccountHomeStreamTip\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountHomeStreamTip entity) {
        // Old bindings are cleared because the statement is reused; otherwise a null field would
        // keep the previous entity's value.
        stmt.clearBindings();
 
        Long tipId = entity.getTipId();
        if (tipId != null) {
            // SQLite bind indexes start at 1, so tipId, at ordinal 0, binds to index 1.
            stmt.bindLong(1, tipId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are bound with bindLong, since SQLite stores them as INTEGER either
            // way.
            stmt.bindLong(4, type);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(5, channel);
        }
 
        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            stmt.bindLong(6, deviceModule);
        }
 
        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(7, deviceType);
        }
 
        String createTimestamp = entity.getCreateTimestamp();
        if (createTimestamp != null) {
            stmt.bindString(8, createTimestamp);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(9, advertisementId);
        }
 
        String shortcutId = entity.getShortcutId();
        if (shortcutId != null) {
            stmt.bindString(10, shortcutId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, at offset plus 0; a NULL
        // column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAccountHomeStreamTip readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor in column order; swapping two of them would silently mix
        // up fields of the same type.
        DBAccountHomeStreamTip entity = new DBAccountHomeStreamTip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tipId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // channel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // deviceModule
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // deviceType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createTimestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // advertisementId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // shortcutId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAccountHomeStreamTip entity, int offset) {
        // Fills an existing entity in place, with the same offsets and NULL handling as the
        // constructor form above.
        entity.setTipId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChannel(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDeviceModule(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDeviceType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreateTimestamp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdvertisementId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setShortcutId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAccountHomeStreamTip entity, long rowId) {
        // Stores the id SQLite assigned, so the entity can be updated or deleted by key
        // afterwards.
        entity.setTipId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAccountHomeStreamTip entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getTipId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because the entity has setters, so the in-place readEntity above can refresh it.
        return true;
    }
    
}
