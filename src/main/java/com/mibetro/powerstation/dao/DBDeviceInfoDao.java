/*
 * Maps DBDeviceInfo objects to the three-column DB_DEVICE_INFO table for greenDAO, keyed by the
 * string deviceId. It follows the same pattern as DBDeviceDao, with ordinal 0 deviceId, 1 workMode
 * and 2 FWversion shared by Properties, createTable, bindValues and both readEntity methods.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDeviceInfo rows in table "DB_DEVICE_INFO". */
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    public static final String TABLENAME = "DB_DEVICE_INFO";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Here the primary key is ordinal 0, so readKey reads offset + 0, unlike DBDeviceDao where
         * the key sits at ordinal 2.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property WorkMode = new Property(1, Integer.class, "workMode", false, "WORK_MODE");
        /**
         * The property name keeps its mixed case while the column is FWVERSION; QueryBuilder goes
         * through this Property for that mapping.
         */
        public final static Property FWversion = new Property(2, String.class, "FWversion", false, "FWVERSION");
    }


    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call leaves a database that already has the table unchanged
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is TEXT PRIMARY KEY NOT NULL, so each deviceId has at most one info row and a
        // row with a null deviceId cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DEVICE_INFO\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"WORK_MODE\" INTEGER ," + // 1: workMode
                "\"FWVERSION\" TEXT);"); // 2: FWversion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first leaves a null workMode or FWversion as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // The bind index is the ordinal plus one: deviceId binds at 1, workMode at 2 and
            // FWversion at 3.
            stmt.bindString(1, deviceId);
        }
 
        Integer workMode = entity.getWorkMode();
        if (workMode != null) {
            stmt.bindLong(2, workMode);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(3, FWversion);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as a Java null, and the arguments follow ordinal order
        // for DBDeviceInfo's constructor.
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // workMode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // FWversion
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWorkMode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFWversion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // rowId is ignored because the key is the entity's own deviceId.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        if (entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao change DBDeviceInfo objects in place, as the
        // three-argument readEntity does.
        return true;
    }

}
