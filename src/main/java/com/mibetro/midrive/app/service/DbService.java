/*
 * Opens the app's greenDAO database through an OpenHelper whose onUpgrade migrates older schemas,
 * then takes one DAO per table from a single session. The other methods are thin saves, loads,
 * queries and deletes over those DAOs. DataRepository reaches them through this class, and
 * LocalMediaService gets the media DAO through getLocalMediaItemDao. Account user and account user
 * info are single-row tables pinned to primary key 0. Banners are deduplicated by type and
 * advertisement id, and GPS rows are looked up by user id, device id and start time.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.midrive.app.dao.DBAccountHomeStreamTipDao;
import com.mibetro.midrive.app.dao.DBAccountUserDao;
import com.mibetro.midrive.app.dao.DBAccountUserInfoDao;
import com.mibetro.midrive.app.dao.DBBannerDao;
import com.mibetro.midrive.app.dao.DBCarserviceAccountcarDao;
import com.mibetro.midrive.app.dao.DBFeedReplyDao;
import com.mibetro.midrive.app.dao.DBFeedsDao;
import com.mibetro.midrive.app.dao.DBGpsInfoDao;
import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.dao.DBValidAdvertHomeHeroDao;
import com.mibetro.midrive.app.dao.DaoMaster;
import com.mibetro.midrive.app.dao.DaoSession;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbService {
    private static final String TAG = "k";

    /**
     * Created lazily by getInstance and shared through this static field afterwards.
     */
    private static DbService instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DBAccountUserDao accountUserDao;
    private DBAccountUserInfoDao accountUserInfoDao;
    private DBCarserviceAccountcarDao carserviceAccountcarDao;
    private DBLocalMediaItemDao localMediaItemDao;
    private DBAccountHomeStreamTipDao accountHomeStreamTipDao;
    private DBValidAdvertHomeHeroDao validAdvertHomeHeroDao;
    private DBBannerDao bannerDao;
    private DBGpsInfoDao gpsInfoDao;
    private DBFeedsDao feedsDao;
    private DBFeedReplyDao feedReplyDao;

    /**
     * Singleton holding one greenDAO session over the "mibetro_db" database and one DAO per table;
     * every DAO field is assigned here and never reassigned.
     */
    private DbService(Context context) {
        // SQLiteOpenHelper calls onUpgrade when the stored database version is lower than the
        // version requested by DaoMaster.OpenHelper.
        SQLiteOpenHelper helper = new DaoMaster.OpenHelper(context, "mibetro_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                LogUtils.s("DbService version " + oldVersion + "-->" + newVersion);
                // Version 1 is rebuilt from scratch; later versions apply every migration step above them
                if (oldVersion == 1) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                    return;
                } else if (oldVersion <= 2) {
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"CHANNEL\" INTEGER;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_MODULE\" INTEGER;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_TYPE\" INTEGER;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEVC\" INTEGER DEFAULT 0;");
                }
                // The blocks from here on stack, each running for every oldVersion up to its
                // threshold. For example, oldVersion 5 skips the 2 and 4 blocks and runs the hero
                // ADVERTISEMENT_ID step, the 6 block, the gpsInfo creation and every later block.
                if (oldVersion <= 4)
                {
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_ID\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FROM\" INTEGER;");
                }
                // Versions up to 3 have no hero table, so it is created with its current columns,
                // which already include ADVERTISEMENT_ID. Only versions 4 and 5 need that column
                // added.
                if (oldVersion <= 3) {
                    DBValidAdvertHomeHeroDao.createTable(db, true);
                } else {
                    if (oldVersion <= 5) {
                        db.execSQL("ALTER TABLE \"ValidAdvertHomeHero\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                    }
                }
                if (oldVersion <= 6) {
                    db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                    db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"SHORTCUT_ID\" INTEGER;");
                }
                // Works the same way as the hero table. gpsInfo is created whole for versions up
                // to 7, and only version 8 needs UPLOAD and PATH_VERSION added to an existing
                // table.
                if (oldVersion <= 7) {
                    DBGpsInfoDao.createTable(db, true);
                } else {
                    if (oldVersion <= 8) {
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"UPLOAD\" TEXT;");
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"PATH_VERSION\" TEXT;");
                    }
                }
                if (oldVersion <= 9) {
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HAS_EXT_INFO\" INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"WIDTH\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEIGHT\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LATITUDE\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LONGITUDE\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_NAME\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_ADDRESS\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"PHOTO_DATE_TIME\" TEXT;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"EXT_FILE\" TEXT;");

                }
                if (oldVersion <= 10) {
                    DBBannerDao.createTable(db, true);
                }
                if (oldVersion <= 11) {
                    DBFeedsDao.createTable(db, true);
                }
                if (oldVersion <= 12) {
                    // Resets HAS_EXT_INFO to 0 on every existing LocalGallery row, alongside
                    // adding the FPS and DURATION columns.
                    db.execSQL("UPDATE \"LocalGallery\" SET \"HAS_EXT_INFO\" = 0;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FPS\" REAL;");
                    db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DURATION\" INTEGER;");
                }
                if (oldVersion <= 13) {
                    // Any exception from creating the reply table is caught and ignored, so the
                    // rest of the upgrade still completes.
                    try {
                        DBFeedReplyDao.createTable(db, true);
                    } catch (Exception e) { }
                }
            }
        };
        // getWritableDatabase opens the database and runs onCreate or onUpgrade as needed, so
        // migrations finish before any DAO is taken from the session.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        accountUserDao = daoSession.getDBAccountUserDao();
        accountUserInfoDao = daoSession.getDBAccountUserInfoDao();
        carserviceAccountcarDao = daoSession.getDBCarserviceAccountcarDao();
        localMediaItemDao = daoSession.getDBLocalMediaItemDao();
        accountHomeStreamTipDao = daoSession.getDBAccountHomeStreamTipDao();
        validAdvertHomeHeroDao = daoSession.getDBValidAdvertHomeHeroDao();
        bannerDao = daoSession.getDBBannerDao();
        gpsInfoDao = daoSession.getDBGpsInfoDao();
        feedsDao = daoSession.getDBFeedsDao();
        feedReplyDao = daoSession.getDBFeedReplyDao();
    }

    /**
     * Always builds from the application context; Context arguments after the first call are
     * ignored.
     */
    public static DbService getInstance(Context context) {
        if(instance == null) {
            instance = new DbService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Forces primary key 0 so the table holds one account user. insertOrReplace overwrites the
     * previous row instead of adding another, and the entity is then reloaded from that key. The
     * argument is modified and must be non-null.
     */
    public DBAccountUser saveAccountUser(DBAccountUser user) {
        user.setPk(0L);
        long id = accountUserDao.insertOrReplace(user);
        return accountUserDao.load(id);
    }

    /**
     * Follows the same single-row rule as saveAccountUser, for the user info table.
     */
    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo userInfo) {
        userInfo.setPk(0L);
        long id = accountUserInfoDao.insertOrReplace(userInfo);
        return accountUserInfoDao.load(id);
    }

    /**
     * Reloads by the entity's id after the insert-or-replace and returns the stored version.
     */
    public DBCarserviceAccountcar saveCarserviceAccountcar(DBCarserviceAccountcar carserviceAccountcar) {
        carserviceAccountcarDao.insertOrReplace(carserviceAccountcar);
        return carserviceAccountcarDao.load(carserviceAccountcar.getId());
    }

    /**
     * A null advertisement id or null type is replaced by an empty string or 0 for the lookup
     * only; the banner keeps its own values. If a stored banner matches, its pk is copied so
     * insertOrReplace overwrites that row; otherwise a new row is written. For example, type 2 and
     * id A matching a row with pk 7 gets pk 7 and replaces that row. greenDAO's unique() throws if
     * more than one row matches.
     */
    public void saveBanner(DBBanner banner) {
        String advertisementId = banner.getAdvertisementId() == null ? "" : banner.getAdvertisementId();
        int type = banner.getType() == null ? 0 : banner.getType().intValue();
        DBBanner oldBanner = bannerDao.queryBuilder().where(DBBannerDao.Properties.Type.eq(type)).
                where(DBBannerDao.Properties.AdvertisementId.eq(advertisementId)).unique();
        if (oldBanner != null) {
            banner.setPk(oldBanner.getPk());
        }
        bannerDao.insertOrReplace(banner);
    }

    /**
     * Saves banners one at a time through saveBanner, so each is matched separately. The list must
     * be non-null, and no transaction wraps the loop.
     */
    public void saveBanners(List<DBBanner> banners) {
        for (DBBanner banner:banners) {
            saveBanner(banner);
        }
    }

    /**
     * Sets the upload flag on the passed entity and writes it with update, which changes an
     * existing row by key rather than inserting one.
     */
    public void updateGpsInfoUpload(DBGpsInfo gpsInfo, Boolean aBoolean) {
        gpsInfo.setUpload(aBoolean);
        gpsInfoDao.update(gpsInfo);
    }

    /**
     * Null or empty lists are ignored, and rows whose keys already exist are overwritten.
     */
    public void saveAdvertHomeHeroes(List<DBValidAdvertHomeHero> advertHomeHeroes) {
        if (advertHomeHeroes != null && advertHomeHeroes.size() > 0) {
            for (DBValidAdvertHomeHero advertHomeHero:advertHomeHeroes) {
                validAdvertHomeHeroDao.insertOrReplace(advertHomeHero);
            }
        }
    }

    /**
     * SQL BETWEEN includes both ends, so ids from startId through endId are deleted, each with its
     * own delete call.
     */
    public void deleteCarserviceAccountcarsInIdRange(Long startId, Long endId) {
        List<DBCarserviceAccountcar> carserviceAccountcars = carserviceAccountcarDao.queryBuilder()
                .where(DBCarserviceAccountcarDao.Properties.Id.between(startId, endId)).list();
        if (carserviceAccountcars != null && carserviceAccountcars.size() > 0) {
            for (DBCarserviceAccountcar db : carserviceAccountcars ) {
                deleteCarserviceAccountcar(db);
            }
        }
    }

    /**
     * Removes every row for this user and device in one transaction through deleteInTx.
     */
    public void deleteGpsInfos(long userId, String deviceId) {
        List<DBGpsInfo> gpsInfos = gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.UserId.eq(userId)).where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId)).list();
        gpsInfoDao.deleteInTx(gpsInfos);
    }
    /**
     * Logs the three keys, then deletes by SQL without loading entities first. Entities already
     * loaded in the session are not detached from its identity scope.
     */
    public void deleteGpsInfo(Long userId, String deviceId, long startTs) {
        LogUtils.i("888", "userID:::" + userId + "  deviceId:::" + deviceId + "   startTs:::" + startTs);
        gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deletePath(Long userId, String deviceId, long startTs) {
        // A trip deleted locally loses its stored track row, the same as deleteGpsInfo.
        deleteGpsInfo(userId, deviceId, startTs);
    }

    /**
     * Matches the argument against the FeedId column and deletes each matching reply with its own
     * delete call.
     */
    public void deleteFeedRepliesByFeedId(String replyId) {
        List<DBFeedReply> feedReplies = feedReplyDao.queryBuilder()
                .where(DBFeedReplyDao.Properties.FeedId.eq(replyId)).list();
        if (feedReplies.size() > 0) {
            for (DBFeedReply feedReply : feedReplies) {
                feedReplyDao.delete(feedReply);
            }
        }
    }

    /**
     * Empties the table; since saveAccountUser always uses key 0, this removes the single stored
     * user.
     */
    public void deleteAccountUsers() {
        accountUserDao.deleteAll();
    }

    public void deleteAccountUserInfos() {
        accountUserInfoDao.deleteAll();
    }

    public void deleteBanners() {
        bannerDao.deleteAll();
    }

    public void deleteFeeds() {
        feedsDao.deleteAll();
    }

    public void deleteAdvertHomeHeroes() {
        if (validAdvertHomeHeroDao != null) {
            validAdvertHomeHeroDao.deleteAll();
        }
    }

    public void deleteCarserviceAccountcars() {
        carserviceAccountcarDao.deleteAll();
    }

    public void deleteCarserviceAccountcar(DBCarserviceAccountcar carserviceAccountcar) {
        carserviceAccountcarDao.delete(carserviceAccountcar);
    }

    public void deleteCarserviceAccountcarByKey(Long id) {
        carserviceAccountcarDao.deleteByKey(id);
    }

    public void deleteAccountHomeStreamTips() {
        accountHomeStreamTipDao.deleteAll();
    }

    public void deleteAccountHomeStreamTipByKey(long id) {
        accountHomeStreamTipDao.deleteByKey(id);
    }

    public void deleteAllFeedReplies() {
        feedReplyDao.deleteAll();
    }

    public void deleteFeedReplyByKey(String id) {
        feedReplyDao.deleteByKey(id);
    }

    public List<DBBanner> getBanners() {
        return bannerDao.loadAll();
    }

    public List<DBAccountHomeStreamTip> getAccountHomeStreamTips() {
        return accountHomeStreamTipDao.loadAll();
    }

    /**
     * Key 0 is the fixed key that saveAccountUser writes to; greenDAO's load returns null when no
     * row has that key.
     */
    public DBAccountUser getAccountUser() {
        return accountUserDao.load(0L);
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return accountUserInfoDao.load(0L);
    }

    /**
     * Returns all cars ordered by ascending id.
     */
    public List<DBCarserviceAccountcar> getCarserviceAccountcars() {
        return carserviceAccountcarDao.queryBuilder().orderAsc(DBCarserviceAccountcarDao.Properties.Id).list();
    }

    public DBCarserviceAccountcar getCarserviceAccountcar(Long id) {
        return carserviceAccountcarDao.load(id);
    }

    public List<DBValidAdvertHomeHero> getAdvertHomeHeroes() {
        return validAdvertHomeHeroDao.loadAll();
    }

    public List<DBBanner> getBannersByType(int type) {
        return bannerDao.queryBuilder().where(DBBannerDao.Properties.Type.eq(type)).list();
    }

    /**
     * Several rows may share the same user, device and start time. The query has no ordering, so
     * which one comes first is not fixed. Returns null when none match.
     */
    public DBGpsInfo getGpsInfo(Long userId, String deviceId, long startTs) {
        List<DBGpsInfo> gpsInfo = gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs)).list();
        if (gpsInfo != null && !gpsInfo.isEmpty()) {
            return gpsInfo.get(0);
        } else {
            return null;
        }
    }

    public void saveGpsInfo(DBGpsInfo gpsInfo) {
        gpsInfoDao.insertOrReplace(gpsInfo);
    }

    public List<DBGpsInfo> getGpsInfosByPath(String _path) {
        return gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.Path.eq(_path)).list();
    }

    /**
     * The and group and the device condition are separate where arguments, which greenDAO joins
     * with AND. A row must match the user id, a start time in the inclusive range, the upload
     * flag, and a device id that contains the given text anywhere. For example, AB matches XABY.
     */
    public List<DBGpsInfo> searchGpsInfos(Long userId, String deviceId, boolean upload, long startTimestamp, long stopTimestamp) {
        QueryBuilder qb = gpsInfoDao.queryBuilder();
        qb.where(qb.and(DBGpsInfoDao.Properties.UserId.eq(userId), DBGpsInfoDao.Properties.StartTime.between(startTimestamp, stopTimestamp), DBGpsInfoDao.Properties.Upload.eq(upload)),
                DBGpsInfoDao.Properties.DeviceId.like("%" + deviceId + "%"));
        return qb.list();
    }
    /**
     * Returns only rows not yet uploaded, newest start time first.
     */
    public List<DBGpsInfo> getNotUploadedGpsInfos(Long userId) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).list();
    }

    /**
     * Works like getNotUploadedGpsInfos but returns at most limit rows, the newest ones.
     */
    public List<DBGpsInfo> getNotUploadedGpsInfosWithLimit(Long userId, int limit) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).limit(limit).list();
    }

    /**
     * The range bounds come from DateUtils.getTimeAfterDays(days) and getTimeAfterDays(0). BETWEEN
     * returns nothing if the first bound is greater than the second. Only rows not yet uploaded
     * are returned, newest first.
     */
    public List<DBGpsInfo> getGpsInfosInDays(Long userId, int days) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .where(DBGpsInfoDao.Properties.StartTime.between(DateUtils.getTimeAfterDays(days), DateUtils.getTimeAfterDays(0)))
                .orderDesc(DBGpsInfoDao.Properties.StartTime).list();
    }

    /**
     * The string bounds are compared with the StartTime column as given, with no user or upload
     * filter. An empty list is returned when the DAO field is null.
     */
    public List<DBGpsInfo> getGpsInfosBetween(String startDate, String stopDate) {
        List<DBGpsInfo> gpsInfos;
        if (gpsInfoDao != null) {
            gpsInfos = gpsInfoDao.queryBuilder().where(DBGpsInfoDao.Properties.StartTime.between(startDate, stopDate)).orderDesc(DBGpsInfoDao.Properties.StartTime).list();
        } else {
            gpsInfos = new ArrayList<>();
        }
        return gpsInfos;
    }

    /**
     * Reloads the tip using its tipId as the key.
     */
    public DBAccountHomeStreamTip saveStreamTip(DBAccountHomeStreamTip tip) {
        accountHomeStreamTipDao.insertOrReplace(tip);
        return accountHomeStreamTipDao.load(tip.getTipId());
    }

    /**
     * Hands out the media DAO so LocalMediaService works on this same session.
     */
    public DBLocalMediaItemDao getLocalMediaItemDao() {
        return localMediaItemDao;
    }

    /**
     * Inserts the reply, or overwrites the stored one with the same key.
     */
    public void saveFeedReply(DBFeedReply dbFeedReply) {
        feedReplyDao.insertOrReplace(dbFeedReply);
    }

    public DBFeedReply getFeedReply(String id) {
        return feedReplyDao.load(id);
    }

    public void saveFeeds(DBFeeds dbFeeds) {
        feedsDao.insertOrReplace(dbFeeds);
    }

    public DBFeeds getFeeds(String id) {
        return feedsDao.load(id);
    }
}
