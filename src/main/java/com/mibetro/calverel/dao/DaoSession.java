/*
 * Holds one session's DAOs for the four tables, all sharing the session's database and
 * identity-scope type. The constructor copies each registered config, gives the copy its own
 * identity scope, builds the DAO on it and registers the DAO under its entity class. The getters
 * hand out those DAOs, and clear() empties their caches.
 */
package com.mibetro.calverel.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DBSubDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; their identity scopes are what clear() empties.
     */
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBSubDeviceInfoDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBSubDeviceInfoDao dBSubDeviceInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() keeps this session's identity scope separate from other sessions made by the
        // same DaoMaster. The map entry must exist, and DaoMaster's constructor registers all four
        // DAO classes.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBSubDeviceInfoDaoConfig = daoConfigMap.get(DBSubDeviceInfoDao.class).clone();
        dBSubDeviceInfoDaoConfig.initIdentityScope(type);


        // Each DAO is bound to its own config copy and to this session.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBSubDeviceInfoDao = new DBSubDeviceInfoDao(dBSubDeviceInfoDaoConfig, this);


        // Maps each entity class to its DAO so AbstractDaoSession's generic insert, update, load
        // and delete methods can find it.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBSubDeviceInfo.class, dBSubDeviceInfoDao);
    }
    
    public void clear() {
        // Forgets cached entities so later loads read fresh objects from the database; the stored
        // rows are not changed.
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBSubDeviceInfoDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBSubDeviceInfoDao getDBSubDeviceInfoDao() {
        return dBSubDeviceInfoDao;
    }

}
