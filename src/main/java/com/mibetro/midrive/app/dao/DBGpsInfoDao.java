/*
 * Maps DBGpsInfo objects to rows of the SQLite table gpsInfo through greenDAO's AbstractDao, with
 * the Long startTime serving as the primary key. bindValues writes the fourteen fields into a
 * prepared statement. readKey and the two readEntity methods read them back from a cursor starting
 * at a given offset, all in the order fixed by createTable and the Properties ordinals. Long,
 * Integer, Double, String and Boolean fields map onto SQLite INTEGER, REAL and TEXT columns, with
 * upload stored as 1 or 0. Because START_TIME is the rowid alias, no two rows can share a start
 * time, and an insert with a null startTime receives a generated one.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBGpsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "gpsInfo".
*/
public class DBGpsInfoDao extends AbstractDao<DBGpsInfo, Long> {

    public static final String TABLENAME = "gpsInfo";

    /**
     * Properties of entity DBGpsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * startTime is the key (true); ordinal 0 places it first in the cursor and at bind index
         * 1.
         */
        public final static Property StartTime = new Property(0, Long.class, "startTime", true, "START_TIME");
        public final static Property AvgSpeed = new Property(1, Double.class, "avgSpeed", false, "AVG_SPEED");
        public final static Property MaxSpeed = new Property(2, Double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property EndTime = new Property(3, Long.class, "endTime", false, "END_TIME");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(6, Double.class, "distance", false, "DISTANCE");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property DeviceId = new Property(8, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceChannel = new Property(9, Long.class, "deviceChannel", false, "DEVICE_CHANNEL");
        public final static Property DeviceModule = new Property(10, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(11, Integer.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * Upload is a Boolean property, but SQLite has no boolean type, so it is stored in an
         * INTEGER column as 1 or 0.
         */
        public final static Property Upload = new Property(12, Boolean.class, "upload", false, "UPLOAD");
        public final static Property PathVersion = new Property(13, String.class, "pathVersion", false, "PATH_VERSION");
    }


    public DBGpsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBGpsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // START_TIME declared as INTEGER PRIMARY KEY aliases the rowid, so its values are unique
        // and an unbound start time on insert is filled in by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"gpsInfo\" (" + //
                "\"START_TIME\" INTEGER PRIMARY KEY ," + // 0: startTime
                "\"AVG_SPEED\" REAL," + // 1: avgSpeed
                "\"MAX_SPEED\" REAL," + // 2: maxSpeed
                "\"END_TIME\" INTEGER," + // 3: endTime
                "\"USER_ID\" INTEGER," + // 4: userId
                "\"DURATION\" TEXT," + // 5: duration
                "\"DISTANCE\" REAL," + // 6: distance
                "\"PATH\" TEXT," + // 7: path
                "\"DEVICE_ID\" TEXT," + // 8: deviceId
                "\"DEVICE_CHANNEL\" INTEGER," + // 9: deviceChannel
                "\"DEVICE_MODULE\" INTEGER," + // 10: deviceModule
                "\"DEVICE_TYPE\" INTEGER," + // 11: deviceType
                "\"UPLOAD\" INTEGER," + // 12: upload
                "\"PATH_VERSION\" TEXT);"); // 13: pathVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"gpsInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBGpsInfo entity) {
        // Clearing all fourteen parameters first makes every null field skipped below land as
        // NULL, not as a value from the statement's previous use.
        stmt.clearBindings();
 
        // A null startTime leaves index 1 NULL, letting SQLite assign the key; a non-null value
        // equal to an existing row's start time targets that same primary key.
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(1, startTime);
        }
 
        // avgSpeed, maxSpeed and distance are bound with bindDouble into REAL columns, which keeps
        // fractional values such as 12.5.
        Double avgSpeed = entity.getAvgSpeed();
        if (avgSpeed != null) {
            stmt.bindDouble(2, avgSpeed);
        }
 
        Double maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(3, maxSpeed);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(6, duration);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(7, distance);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(9, deviceId);
        }
 
        Long deviceChannel = entity.getDeviceChannel();
        if (deviceChannel != null) {
            stmt.bindLong(10, deviceChannel);
        }
 
        // Integer fields widen to long for bindLong; for example deviceType 2 is stored as INTEGER
        // 2.
        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            stmt.bindLong(11, deviceModule);
        }
 
        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(12, deviceType);
        }
 
        Boolean upload = entity.getUpload();
        if (upload != null) {
            // true becomes 1 and false becomes 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(13, upload ? 1L: 0L);
        }
 
        String pathVersion = entity.getPathVersion();
        if (pathVersion != null) {
            stmt.bindString(14, pathVersion);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0; checking isNull first returns null rather than a start time of
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGpsInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 13, each null when its column is NULL; UPLOAD is
        // compared with 0, so a stored 1 yields true, 0 yields false and NULL yields null.
        DBGpsInfo entity = new DBGpsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // startTime
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // avgSpeed
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // maxSpeed
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // deviceId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // deviceChannel
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // deviceModule
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // deviceType
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // upload
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // pathVersion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGpsInfo entity, int offset) {
        // Overwrites all fourteen fields of an existing entity from the current row, applying the
        // same NULL and upload rules as the constructor path above.
        entity.setStartTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvgSpeed(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setMaxSpeed(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceChannel(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDeviceModule(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDeviceType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // The same three-way mapping as the constructor path: NULL to null, 0 to false, any other
        // value to true.
        entity.setUpload(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setPathVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBGpsInfo entity, long rowId) {
        // rowId equals the START_TIME value stored, since that column is the rowid alias; for
        // example, inserting with startTime 1500 returns rowId 1500 and leaves startTime at 1500,
        // while a null startTime is replaced by the generated id.
        entity.setStartTime(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGpsInfo entity) {
        if(entity != null) {
            // Returns the start time as the key, or null for a null entity or one whose start time
            // is unset.
            return entity.getStartTime();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True fits this entity, whose fields are all assigned through setters above.
        return true;
    }
    
}
