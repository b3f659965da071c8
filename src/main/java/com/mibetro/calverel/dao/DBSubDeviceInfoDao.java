/*
 * Maps DBSubDeviceInfo entities to the "subDeviceInfo" table, keyed by the PK text column, using
 * the same greenDAO pattern: static schema methods, bindValues for writes and readEntity for
 * reads. ID is an ordinary nullable INTEGER column here, not the key, so rows are identified only
 * by pk. The Properties ordinals, column list, bind indices and cursor offsets must all keep the
 * same order.
 */
package com.mibetro.calverel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.calverel.model.DBSubDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "subDeviceInfo".
*/
public class DBSubDeviceInfoDao extends AbstractDao<DBSubDeviceInfo, String> {

    public static final String TABLENAME = "subDeviceInfo";

    /**
     * Properties of entity DBSubDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Pk is the key property (flag true), which gives this DAO its String key type.
         */
        public final static Property Pk = new Property(0, String.class, "pk", true, "PK");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        /**
         * Type is an Integer: bindValues widens it to long, and readEntity reads it back with
         * getInt.
         */
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property OfflineDeviceId = new Property(3, String.class, "offlineDeviceId", false, "OFFLINE_DEVICE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Unbind = new Property(5, Boolean.class, "unbind", false, "UNBIND");
    }


    public DBSubDeviceInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBSubDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PK is TEXT PRIMARY KEY NOT NULL, so an entity with a null pk cannot be inserted, since
        // its parameter stays unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"subDeviceInfo\" (" + //
                "\"PK\" TEXT PRIMARY KEY NOT NULL," + // 0: pk
                "\"ID\" INTEGER," + // 1: id
                "\"TYPE\" INTEGER," + // 2: type
                "\"OFFLINE_DEVICE_ID\" TEXT," + // 3: offlineDeviceId
                "\"CONTENT\" TEXT," + // 4: content
                "\"UNBIND\" INTEGER);"); // 5: unbind
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subDeviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBSubDeviceInfo entity) {
        // Clears earlier bindings so a null field is written as NULL rather than as the previous
        // entity's value on the reused statement.
        stmt.clearBindings();
 
        String pk = entity.getPk();
        if (pk != null) {
            stmt.bindString(1, pk);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String offlineDeviceId = entity.getOfflineDeviceId();
        if (offlineDeviceId != null) {
            stmt.bindString(4, offlineDeviceId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Boolean unbind = entity.getUnbind();
        if (unbind != null) {
            // Stored as 1 or 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(6, unbind ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBSubDeviceInfo readEntity(Cursor cursor, int offset) {
        // Columns are read from offset so this also works inside joined cursors. The isNull checks
        // keep NULL columns as null fields; for example, a NULL UNBIND gives unbind null, not
        // false.
        DBSubDeviceInfo entity = new DBSubDeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // offlineDeviceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // unbind
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBSubDeviceInfo entity, int offset) {
        // Sets every field, nulls included, so a refreshed entity matches its row.
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOfflineDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnbind(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
 }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBSubDeviceInfo entity, long rowId) {
        // The SQLite row id is ignored; the key is the pk string already on the entity.
        return entity.getPk();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBSubDeviceInfo entity) {
        if(entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing entity objects in place through the three-argument
        // readEntity.
        return true;
    }
    
}
