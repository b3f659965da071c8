/*
 * Acts as the schema registry for greenDAO schema version 14. createAllTables and dropAllTables
 * run the static DDL of the same ten DAOs, the constructor registers those same ten DAO classes,
 * and newSession builds DaoSession objects from the config map that registration fills. OpenHelper
 * ties SCHEMA_VERSION to SQLiteOpenHelper, so Android calls onCreate for a new database file.
 * DevOpenHelper handles a version change by dropping and recreating every table, which throws away
 * all stored rows. A new entity must be added to all three lists.
 */
package com.mibetro.midrive.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on a database that was created with
     * a lower version.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBAccountUserDao.createTable(db, ifNotExists);
        DBAccountUserInfoDao.createTable(db, ifNotExists);
        DBAccountHomeStreamTipDao.createTable(db, ifNotExists);
        DBCarserviceAccountcarDao.createTable(db, ifNotExists);
        DBLocalMediaItemDao.createTable(db, ifNotExists);
        DBValidAdvertHomeHeroDao.createTable(db, ifNotExists);
        DBGpsInfoDao.createTable(db, ifNotExists);
        DBBannerDao.createTable(db, ifNotExists);
        DBFeedsDao.createTable(db, ifNotExists);
        DBFeedReplyDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBAccountUserDao.dropTable(db, ifExists);
        DBAccountUserInfoDao.dropTable(db, ifExists);
        DBAccountHomeStreamTipDao.dropTable(db, ifExists);
        DBCarserviceAccountcarDao.dropTable(db, ifExists);
        DBLocalMediaItemDao.dropTable(db, ifExists);
        DBValidAdvertHomeHeroDao.dropTable(db, ifExists);
        DBGpsInfoDao.dropTable(db, ifExists);
        DBBannerDao.dropTable(db, ifExists);
        DBFeedsDao.dropTable(db, ifExists);
        DBFeedReplyDao.dropTable(db, ifExists);
    }
    
    /**
     * Declared abstract because it leaves onUpgrade to a subclass, which must supply it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because a newly created database has no tables, so finding one that
            // already exists is reported as an error rather than hidden.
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
            // ifExists is true so that a table the old schema never had does not make the drop
            // fail. Every row in every table is lost before the tables are recreated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass call adds a DaoConfig for that DAO to daoConfigMap, and both
     * newSession methods hand that map to the DaoSession they create.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBAccountUserDao.class);
        registerDaoClass(DBAccountUserInfoDao.class);
        registerDaoClass(DBAccountHomeStreamTipDao.class);
        registerDaoClass(DBCarserviceAccountcarDao.class);
        registerDaoClass(DBLocalMediaItemDao.class);
        registerDaoClass(DBValidAdvertHomeHeroDao.class);
        registerDaoClass(DBGpsInfoDao.class);
        registerDaoClass(DBBannerDao.class);
        registerDaoClass(DBFeedsDao.class);
        registerDaoClass(DBFeedReplyDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses a session-wide identity scope, so within one session each key maps to one cached
        // entity instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
