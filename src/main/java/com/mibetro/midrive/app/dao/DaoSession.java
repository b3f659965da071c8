/*
 * Builds one session over a single SQLiteDatabase that owns one DAO for each of ten entity types.
 * For each type, the constructor takes the shared config from daoConfigMap and clones it. It gives
 * the clone an identity scope of the requested type, builds the DAO on it with this session as
 * owner, and then registers the DAO under its entity class. The order matters: a DAO takes its
 * config at construction, so the scope must be set first, and registration needs the finished DAO.
 * The getters then hand out those same final instances for the life of the session.
 */
package com.mibetro.midrive.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBFeedReply;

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
     * Cloned configs, one per DAO; each carries the identity scope that its DAO uses.
     */
    private final DaoConfig dBAccountUserDaoConfig;
    private final DaoConfig dBAccountUserInfoDaoConfig;
    private final DaoConfig dBAccountHomeStreamTipDaoConfig;
    private final DaoConfig dBCarserviceAccountcarDaoConfig;
    private final DaoConfig dBLocalMediaItemDaoConfig;
    private final DaoConfig dBValidAdvertHomeHeroDaoConfig;
    private final DaoConfig dBGpsInfoDaoConfig;
    private final DaoConfig dBBannerDaoConfig;
    private final DaoConfig dBFeedsDaoConfig;
    private final DaoConfig dBFeedReplyDaoConfig;

    private final DBAccountUserDao dBAccountUserDao;
    private final DBAccountUserInfoDao dBAccountUserInfoDao;
    private final DBAccountHomeStreamTipDao dBAccountHomeStreamTipDao;
    private final DBCarserviceAccountcarDao dBCarserviceAccountcarDao;
    private final DBLocalMediaItemDao dBLocalMediaItemDao;
    private final DBValidAdvertHomeHeroDao dBValidAdvertHomeHeroDao;
    private final DBGpsInfoDao dBGpsInfoDao;
    private final DBBannerDao dBBannerDao;
    private final DBFeedsDao dBFeedsDao;
    private final DBFeedReplyDao dBFeedReplyDao;

    /**
     * daoConfigMap must hold an entry for all ten DAO classes. A missing key makes get return
     * null, so the clone call throws a NullPointerException and no session is built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO gets its own copy of the master's config, so every session has its own
        // identity scope.
        dBAccountUserDaoConfig = daoConfigMap.get(DBAccountUserDao.class).clone();
        // initIdentityScope(type) acts on the clone only, so the entry in daoConfigMap is left as
        // it was for the next session built from the same map.
        dBAccountUserDaoConfig.initIdentityScope(type);

        dBAccountUserInfoDaoConfig = daoConfigMap.get(DBAccountUserInfoDao.class).clone();
        dBAccountUserInfoDaoConfig.initIdentityScope(type);

        dBAccountHomeStreamTipDaoConfig = daoConfigMap.get(DBAccountHomeStreamTipDao.class).clone();
        dBAccountHomeStreamTipDaoConfig.initIdentityScope(type);

        dBCarserviceAccountcarDaoConfig = daoConfigMap.get(DBCarserviceAccountcarDao.class).clone();
        dBCarserviceAccountcarDaoConfig.initIdentityScope(type);

        dBLocalMediaItemDaoConfig = daoConfigMap.get(DBLocalMediaItemDao.class).clone();
        dBLocalMediaItemDaoConfig.initIdentityScope(type);

        dBValidAdvertHomeHeroDaoConfig = daoConfigMap.get(DBValidAdvertHomeHeroDao.class).clone();
        dBValidAdvertHomeHeroDaoConfig.initIdentityScope(type);

        dBGpsInfoDaoConfig = daoConfigMap.get(DBGpsInfoDao.class).clone();
        dBGpsInfoDaoConfig.initIdentityScope(type);

        dBBannerDaoConfig = daoConfigMap.get(DBBannerDao.class).clone();
        dBBannerDaoConfig.initIdentityScope(type);

        dBFeedsDaoConfig = daoConfigMap.get(DBFeedsDao.class).clone();
        dBFeedsDaoConfig.initIdentityScope(type);

        dBFeedReplyDaoConfig = daoConfigMap.get(DBFeedReplyDao.class).clone();
        dBFeedReplyDaoConfig.initIdentityScope(type);

        // Each DAO is built with this session as its second argument, the constructor form shown
        // in DBLocalMediaItemDao, which ties the DAO to this session.
        dBAccountUserDao = new DBAccountUserDao(dBAccountUserDaoConfig, this);
        dBAccountUserInfoDao = new DBAccountUserInfoDao(dBAccountUserInfoDaoConfig, this);
        dBAccountHomeStreamTipDao = new DBAccountHomeStreamTipDao(dBAccountHomeStreamTipDaoConfig, this);
        dBCarserviceAccountcarDao = new DBCarserviceAccountcarDao(dBCarserviceAccountcarDaoConfig, this);
        dBLocalMediaItemDao = new DBLocalMediaItemDao(dBLocalMediaItemDaoConfig, this);
        dBValidAdvertHomeHeroDao = new DBValidAdvertHomeHeroDao(dBValidAdvertHomeHeroDaoConfig, this);
        dBGpsInfoDao = new DBGpsInfoDao(dBGpsInfoDaoConfig, this);
        dBBannerDao = new DBBannerDao(dBBannerDaoConfig, this);
        dBFeedsDao = new DBFeedsDao(dBFeedsDaoConfig, this);
        dBFeedReplyDao = new DBFeedReplyDao(dBFeedReplyDaoConfig, this);

        // registerDao maps an entity class to its DAO. This lets the base session's generic calls,
        // given only an entity, find the right table; a class that is not registered here has no
        // DAO to go to.
        registerDao(DBAccountUser.class, dBAccountUserDao);
        registerDao(DBAccountUserInfo.class, dBAccountUserInfoDao);
        registerDao(DBAccountHomeStreamTip.class, dBAccountHomeStreamTipDao);
        registerDao(DBCarserviceAccountcar.class, dBCarserviceAccountcarDao);
        registerDao(DBLocalMediaItem.class, dBLocalMediaItemDao);
        registerDao(DBValidAdvertHomeHero.class, dBValidAdvertHomeHeroDao);
        registerDao(DBGpsInfo.class, dBGpsInfoDao);
        registerDao(DBBanner.class, dBBannerDao);
        registerDao(DBFeeds.class, dBFeedsDao);
        registerDao(DBFeedReply.class, dBFeedReplyDao);
    }

    /**
     * Each getter returns the same DAO on every call, built once in the constructor; the fields
     * are final, so no getter returns null after construction.
     */
    public DBAccountUserDao getDBAccountUserDao() {
        return dBAccountUserDao;
    }

    public DBAccountUserInfoDao getDBAccountUserInfoDao() {
        return dBAccountUserInfoDao;
    }

    public DBAccountHomeStreamTipDao getDBAccountHomeStreamTipDao() {
        return dBAccountHomeStreamTipDao;
    }

    public DBCarserviceAccountcarDao getDBCarserviceAccountcarDao() {
        return dBCarserviceAccountcarDao;
    }

    /**
     * The DAO for the LocalGallery table.
     */
    public DBLocalMediaItemDao getDBLocalMediaItemDao() {
        return dBLocalMediaItemDao;
    }

    public DBValidAdvertHomeHeroDao getDBValidAdvertHomeHeroDao() {
        return dBValidAdvertHomeHeroDao;
    }

    public DBGpsInfoDao getDBGpsInfoDao() {
        return dBGpsInfoDao;
    }

    public DBBannerDao getDBBannerDao() {
        return dBBannerDao;
    }

    public DBFeedsDao getDBFeedsDao() {
        return dBFeedsDao;
    }

    public DBFeedReplyDao getDBFeedReplyDao() {
        // Last of the ten getters. A new entity type needs a config field, a DAO field, clone and
        // scope lines, construction, registration and a getter like this one.
        return dBFeedReplyDao;
    }

}
