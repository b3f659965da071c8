/*
 * Ties the four table DAOs together for schema version 12. Static methods create or drop all their
 * tables, and OpenHelper creates them when the database file is new. Each DaoMaster instance
 * registers every DAO class, so each new DaoSession gets a config for it. DevOpenHelper upgrades
 * by dropping and recreating all tables, which loses every stored row.
 */
package com.mibetro.calverel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /** DeviceDatabase's onUpgrade migrates every older version up to this one. */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Runs each DAO's create statement in turn on the same database.
        DBDeviceDao.createTable(db, ifNotExists);
        DBDeviceInfoDao.createTable(db, ifNotExists);
        DBDeviceOtaInfoDao.createTable(db, ifNotExists);
        DBSubDeviceInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBDeviceDao.dropTable(db, ifExists);
        DBDeviceInfoDao.dropTable(db, ifExists);
        DBDeviceOtaInfoDao.dropTable(db, ifExists);
        DBSubDeviceInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so each subclass decides how older schema versions are handled.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the stored version is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because a new database has no tables, so a name clash should fail
            // rather than be skipped.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in the four tables is deleted here, not migrated; ifExists true tolerates
            // tables that an older schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills the daoConfigMap that newSession passes to DaoSession; a DAO left out
        // here would make DaoSession's lookup return null.
        registerDaoClass(DBDeviceDao.class);
        registerDaoClass(DBDeviceInfoDao.class);
        registerDaoClass(DBDeviceOtaInfoDao.class);
        registerDaoClass(DBSubDeviceInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default Session scope caches entities by key for the life of the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
