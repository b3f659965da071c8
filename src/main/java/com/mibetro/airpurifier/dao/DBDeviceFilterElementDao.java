/*
 * Maps DBDeviceFilterElement objects to rows of a SQLite table whose numeric key SQLite can
 * assign, for greenDAO's generic AbstractDao operations. createTable and dropTable manage the
 * schema. bindValues turns an entity into statement parameters, and readKey and the two readEntity
 * methods turn cursor rows back into entities. All of them share one column order: position n in
 * Properties is column n in the CREATE statement, parameter n+1 in bindValues and cursor column
 * offset+n when reading.
 */
package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDeviceFilterElement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDeviceFilterElement rows in table "DB_DEVICE_FILTER_ELEMENT". */
public class DBDeviceFilterElementDao extends AbstractDao<DBDeviceFilterElement, Long> {

    public static final String TABLENAME = "DB_DEVICE_FILTER_ELEMENT";

    /**
     * Properties of entity DBDeviceFilterElement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and the true flag marks Id as the primary key.
         * Adding or reordering a property needs the same change in createTable, bindValues and
         * both readEntity methods, or values land in the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property FilterType = new Property(2, Integer.class, "filterType", false, "FILTER_TYPE");
        public final static Property LastUpdateTime = new Property(3, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property SilentTime = new Property(4, Integer.class, "silentTime", false, "SILENT_TIME");
        public final static Property StandardTime = new Property(5, Integer.class, "standardTime", false, "STANDARD_TIME");
        public final static Property SpeedTime = new Property(6, Integer.class, "speedTime", false, "SPEED_TIME");
        public final static Property AirCache = new Property(7, Double.class, "airCache", false, "AIR_CACHE");
    }


    public DBDeviceFilterElementDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceFilterElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false, creating a table that
        // already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is INTEGER PRIMARY KEY AUTOINCREMENT, an insert with ID left NULL makes
        // SQLite assign an id above any it used before, for example 8 after ids 1 to 7 even if 7
        // was deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DEVICE_FILTER_ELEMENT\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"FILTER_TYPE\" INTEGER ," + // 2: filterType
                "\"LAST_UPDATE_TIME\" INTEGER ," + // 3: lastUpdateTime
                "\"SILENT_TIME\" INTEGER ," + // 4: silentTime
                "\"STANDARD_TIME\" INTEGER ," + // 5: standardTime
                "\"SPEED_TIME\" INTEGER ," + // 6: speedTime
                "\"AIR_CACHE\" REAL);"); // 7: airCache
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DEVICE_FILTER_ELEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceFilterElement entity) {
        // Clearing resets every parameter to NULL, so a skipped null field is written as NULL
        // rather than keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the key, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        Integer filterType = entity.getFilterType();
        if (filterType != null) {
            // Integer fields are widened to long for binding, and readEntity narrows them back
            // with getInt.
            stmt.bindLong(3, filterType);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(4, lastUpdateTime);
        }
 
        Integer silentTime = entity.getSilentTime();
        if (silentTime != null) {
            stmt.bindLong(5, silentTime);
        }
 
        Integer standardTime = entity.getStandardTime();
        if (standardTime != null) {
            stmt.bindLong(6, standardTime);
        }
 
        Integer speedTime = entity.getSpeedTime();
        if (speedTime != null) {
            stmt.bindLong(7, speedTime);
        }
 
        Double airCache = entity.getAirCache();
        if (airCache != null) {
            stmt.bindDouble(8, airCache);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceFilterElement readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because what getInt or getLong returns for a
        // NULL column is implementation-defined, which could turn an unset field into a real
        // number.
        DBDeviceFilterElement entity = new DBDeviceFilterElement(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // filterType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastUpdateTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // silentTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // standardTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // speedTime
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7) // airCache
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceFilterElement entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilterType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSilentTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStandardTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSpeedTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAirCache(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBDeviceFilterElement entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid is the ID column itself, so a new row given
        // rowid 12 leaves entity.getId() equal to 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBDeviceFilterElement entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
