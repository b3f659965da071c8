/*
 * Sets up the database for the four DAO classes. createAllTables and dropAllTables run each DAO's
 * table statement in turn, and OpenHelper ties creation to SQLiteOpenHelper's lifecycle at
 * SCHEMA_VERSION. A DaoMaster built on an open database registers the four DAO classes, and each
 * DaoSession it hands out is built from the same config map.
 */
package com.mibetro.airpurifier.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade for databases stored
     * at a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBDeviceDao.createTable(db, ifNotExists);
        DBDeviceOtaInfoDao.createTable(db, ifNotExists);
        DBDeviceInfoDao.createTable(db, ifNotExists);
        DBDeviceFilterElementDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBDeviceDao.dropTable(db, ifExists);
        DBDeviceOtaInfoDao.dropTable(db, ifExists);
        DBDeviceInfoDao.dropTable(db, ifExists);
        DBDeviceFilterElementDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // OpenHelper supplies no onUpgrade, so a concrete subclass such as DevOpenHelper must
            // provide one.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means a table that already exists makes creation throw, rather than
            // being skipped.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all four tables is lost here, including filter elements and OTA info.
            dropAllTables(db, true);
            // Rebuilding through onCreate gives an upgraded database the same schema as a newly
            // created one.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass call puts a DaoConfig into daoConfigMap; DaoSession reads all
        // four, so a DAO missing here would fail there.
        registerDaoClass(DBDeviceDao.class);
        registerDaoClass(DBDeviceOtaInfoDao.class);
        registerDaoClass(DBDeviceInfoDao.class);
        registerDaoClass(DBDeviceFilterElementDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a Session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
