/*
 * Builds one DAO for each of the three entities over a single database and registers each under
 * its entity class with AbstractDaoSession, so generic session calls by class reach the right DAO.
 * Each DAO gets a clone of the template DaoConfig from the shared map, with an identity scope of
 * the requested type, so cached entities belong to this session only. The constructor therefore
 * needs a map entry for every DAO class, and clear empties the three caches without touching the
 * database.
 */
package com.mibetro.powerstation.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import java.util.Map;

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

    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope off the template config shared through daoConfigMap; a
        // missing entry for this DAO class makes get return null and the clone call throw.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        // The DAOs are created only after initIdentityScope, because each one takes its config,
        // scope included, at construction.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);

        // registerDao links each entity class to its DAO, which the base session's generic methods
        // use when given an entity or class.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
    }

    /**
     * Only the in-memory entity caches are dropped; rows in the tables stay, and later loads read
     * fresh objects from the database.
     */
    public void clear() {
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

}
