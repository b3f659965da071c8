/*
 * Maps DBDeviceHistory records to the table "deviceHistory": an auto-increment Long id, a device
 * id string, a start timestamp and a blob of data. Properties, the DDL, the 1-based bind indices
 * and the 0-based cursor offsets share one column order. Unlike the text-keyed tables, the key
 * comes from SQLite: an entity inserted without an id gets the new row id written back after the
 * insert.
 */
package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDeviceHistory rows in table "deviceHistory". */
public class DBDeviceHistoryDao extends AbstractDao<DBDeviceHistory, Long> {

    public static final String TABLENAME = "deviceHistory";

    /**
     * Properties of entity DBDeviceHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Long key backed by an INTEGER PRIMARY KEY column, which in SQLite is the row id
         * itself.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTs = new Property(2, Long.class, "startTs", false, "START_TS");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }


    public DBDeviceHistoryDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from handing out the ids of deleted rows again. DEVICE_ID
        // carries no NOT NULL or uniqueness rule, so one device can have many history rows.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceHistory\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"START_TS\" INTEGER ," + // 2: startTs
                "\"DATA\" BLOB);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceHistory\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays NULL and SQLite assigns the next id for the
            // INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        Long startTs = entity.getStartTs();
        if (startTs != null) {
            stmt.bindLong(3, startTs);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            // A null array leaves DATA as NULL, so no data and an empty array are stored
            // differently.
            stmt.bindBlob(4, data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceHistory readEntity(Cursor cursor, int offset) {
        // Column offset + n holds property n, as in the other DAOs; the blob comes back through
        // getBlob.
        DBDeviceHistory entity = new DBDeviceHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTs
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTs(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBDeviceHistory entity, long rowId) {
        // greenDAO passes the new row id after an insert, and storing it keeps the entity in step
        // with its row. An entity inserted with id null and given row 7 then reports getId() == 7,
        // so later updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBDeviceHistory entity) {
        if(entity != null) {
            // Also returns null for an entity that has not been inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows updates of existing rows by their id.
        return true;
    }

}
