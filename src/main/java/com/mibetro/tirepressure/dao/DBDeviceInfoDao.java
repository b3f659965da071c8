/*
 * Maps DBDeviceInfo records to the table "deviceInfo", one row per text deviceId. Each row holds a
 * firmware version string, four sensor id strings, and front and rear pressure and temperature
 * integers. Column n appears as Property ordinal n, cursor column offset + n and bind parameter n
 * + 1, so the four lists must stay in the same order. Any non-key field may be null and is stored
 * as SQL NULL. The key is supplied by the caller, not by SQLite.
 */
package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDeviceInfo rows in table "deviceInfo". */
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    /**
     * DaoConfig reads this constant, so it must equal the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, matching the TEXT PRIMARY KEY NOT NULL column.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property FWversion = new Property(1, String.class, "FWversion", false, "FWVERSION");
        /**
         * The column names add an underscore only before "Id", so "LFSensorId" becomes
         * "LFSENSOR_ID". Raw SQL must use these exact names.
         */
        public final static Property LFSensorId = new Property(2, String.class, "LFSensorId", false, "LFSENSOR_ID");
        public final static Property RFSensorId = new Property(3, String.class, "RFSensorId", false, "RFSENSOR_ID");
        public final static Property LRSensorId = new Property(4, String.class, "LRSensorId", false, "LRSENSOR_ID");
        public final static Property RRSensorId = new Property(5, String.class, "RRSensorId", false, "RRSENSOR_ID");
        /**
         * Pressures and temperatures are plain Integer values with no conversion in this DAO, so
         * whatever the caller stores is read back unchanged.
         */
        public final static Property FrontPressure = new Property(6, Integer.class, "frontPressure", false, "FRONT_PRESSURE");
        public final static Property RearPressure = new Property(7, Integer.class, "rearPressure", false, "REAR_PRESSURE");
        public final static Property FrontTemperature = new Property(8, Integer.class, "frontTemperature", false, "FRONT_TEMPERATURE");
        public final static Property RearTemperature = new Property(9, Integer.class, "rearTemperature", false, "REAR_TEMPERATURE");
    }


    /**
     * Constructor that takes only a config and ties the DAO to no session.
     */
    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor DaoSession uses, passing its cloned config and itself.
     */
    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated calls harmless when ifNotExists is true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"FWVERSION\" TEXT ," + // 1: FWversion
                "\"LFSENSOR_ID\" TEXT ," + // 2: LFSensorId
                "\"RFSENSOR_ID\" TEXT ," + // 3: RFSensorId
                "\"LRSENSOR_ID\" TEXT ," + // 4: LRSensorId
                "\"RRSENSOR_ID\" TEXT ," + // 5: RRSensorId
                "\"FRONT_PRESSURE\" INTEGER ," + // 6: frontPressure
                "\"REAR_PRESSURE\" INTEGER ," + // 7: rearPressure
                "\"FRONT_TEMPERATURE\" INTEGER ," + // 8: frontTemperature
                "\"REAR_TEMPERATURE\" INTEGER);"); // 9: rearTemperature
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Deletes the table with all of its rows; ifExists true skips the error when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first matters because the statement is reused. Without it, a null field below
        // would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // A null deviceId leaves parameter 1 NULL, which the NOT NULL key column refuses.
            stmt.bindString(1, deviceId);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(2, FWversion);
        }
 
        String LFSensorId = entity.getLFSensorId();
        if (LFSensorId != null) {
            stmt.bindString(3, LFSensorId);
        }
 
        String RFSensorId = entity.getRFSensorId();
        if (RFSensorId != null) {
            stmt.bindString(4, RFSensorId);
        }
 
        String LRSensorId = entity.getLRSensorId();
        if (LRSensorId != null) {
            stmt.bindString(5, LRSensorId);
        }
 
        String RRSensorId = entity.getRRSensorId();
        if (RRSensorId != null) {
            stmt.bindString(6, RRSensorId);
        }
 
        Integer frontPressure = entity.getFrontPressure();
        if (frontPressure != null) {
            // Widened to long for bindLong. A null reading stays NULL, so a missing value is kept
            // apart from a stored 0.
            stmt.bindLong(7, frontPressure);
        }
 
        Integer rearPressure = entity.getRearPressure();
        if (rearPressure != null) {
            stmt.bindLong(8, rearPressure);
        }
 
        Integer frontTemperature = entity.getFrontTemperature();
        if (frontTemperature != null) {
            stmt.bindLong(9, frontTemperature);
        }
 
        Integer rearTemperature = entity.getRearTemperature();
        if (rearTemperature != null) {
            stmt.bindLong(10, rearTemperature);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first entity column at the offset, giving null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // Each field reads column offset + ordinal. With offset 0, rearTemperature is column 9;
        // with offset 10, it is column 19.
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FWversion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LFSensorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // RFSensorId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // LRSensorId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // RRSensorId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // frontPressure
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rearPressure
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // frontTemperature
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // rearTemperature
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Refreshes an existing entity in place with the same mapping as the constructor call
        // above, so changes to one must be made to the other.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFWversion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLFSensorId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRFSensorId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLRSensorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRRSensorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFrontPressure(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRearPressure(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFrontTemperature(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRearTemperature(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // The key is the caller's text deviceId, not the SQLite row id, so rowId is ignored.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing rows by deviceId.
        return true;
    }

}
