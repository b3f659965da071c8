/*
 * Wraps DbService for account, stream tip, home advert, banner, feed and feed reply storage,
 * adding null guards, clear-then-save replacement for some tables and helpers that change one
 * profile field. The account user and the account user info are each kept as a single row. Each
 * update method loads that row with getAccountUser or getAccountUserInfo, changes one field and
 * writes it back through saveAccountUser or saveAccountUserInfo. Those save methods return the
 * entity as reloaded from the database. One instance is created lazily on the first getInstance
 * call and reused afterwards.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;

import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import java.util.List;

public class DataRepository {
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static DataRepository instance;
    private Context context;
    private DbService dbService;

    private DataRepository(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        dbService = DbService.getInstance(this.context);
    }

    public static DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * Reads, changes and writes back the single stored account user. It expects that row to exist,
     * because the result of getAccountUser is used without a null check. It returns the entity
     * reloaded after saving.
     */
    public DBAccountUser updateMobile(String mobile) {
        DBAccountUser accountUser = getAccountUser();
        accountUser.setMobile(mobile);
        return saveAccountUser(accountUser);
    }

    public DBAccountUser updateNickName(String nickName) {
        DBAccountUser accountUser = getAccountUser();
        accountUser.setNickName(nickName);
        return saveAccountUser(accountUser);
    }

    public DBAccountUser updatePassWord(String passWord) {
        DBAccountUser accountUser = getAccountUser();
        accountUser.setPassWord(passWord);
        return saveAccountUser(accountUser);
    }

    /**
     * Uses the same read, change and save pattern as updateMobile, here on the single account user
     * info row, which must already exist.
     */
    public DBAccountUserInfo updateRealName(String realName) {
        DBAccountUserInfo userInfo = getAccountUserInfo();
        userInfo.setRealName(realName);
        return saveAccountUserInfo(userInfo);
    }

    /**
     * Saves both parts and replaces each with the entity read back from the database. A null part
     * is skipped and stays null, and a null argument returns null.
     */
    public AllUserInfo saveAllUserInfo(AllUserInfo allUserInfo) {
        if (allUserInfo != null) {
            allUserInfo.setAccountUser(saveAccountUser(allUserInfo.getAccountUser()));
            allUserInfo.setAccountUserInfo(saveAccountUserInfo(allUserInfo.getAccountUserInfo()));
            return allUserInfo;
        }
        return null;
    }

    /**
     * Replaces the whole table by deleting existing heroes first, so passing null or an empty list
     * leaves it empty.
     */
    public void saveAdvertHomeHeroes(List<DBValidAdvertHomeHero> advertHomeHeroes) {
        clearAdvertHomeHeroes();
        dbService.saveAdvertHomeHeroes(advertHomeHeroes);
    }

    /**
     * Clears account users and infos, stream tips, home adverts, banners and feed replies. Feeds
     * are not cleared here and have their own clearFeeds. Synchronized, so two clearAll calls on
     * this instance do not interleave.
     */
    public synchronized void clearAll() {
        clearAccountUserData();
        clearStreamTips();
        clearAdvertHomeHeroes();
        clearBanners();
        clearFeedReplies();
    }

    public void clearAccountUserData() {
        dbService.deleteAccountUsers();
        dbService.deleteAccountUserInfos();
    }

    public void clearStreamTips() {
        dbService.deleteAccountHomeStreamTips();
    }

    public void deleteStreamTipByKey(long key) {
        dbService.deleteAccountHomeStreamTipByKey(key);
    }

    private void clearFeedReplies() {
        dbService.deleteAllFeedReplies();
    }

    public void clearAdvertHomeHeroes() {
        dbService.deleteAdvertHomeHeroes();
    }

    public void clearBanners() {
        dbService.deleteBanners();
    }

    public void clearFeeds() {
        dbService.deleteFeeds();
    }

    /**
     * A null argument returns null without touching the database. Otherwise the result is the row
     * as reloaded by DbService.
     */
    public DBAccountUser saveAccountUser(DBAccountUser accountUser) {
        if (accountUser != null) {
            return dbService.saveAccountUser(accountUser);
        }
        return null;
    }

    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        if (accountUserInfo != null) {
            return dbService.saveAccountUserInfo(accountUserInfo);
        }
        return null;
    }

    /**
     * With isDeletBeforeAdd true the list replaces every stored tip; with false, tips are added or
     * overwritten by key. The list must be non-null. The method returns all stored tips after
     * saving, not only the ones passed in.
     */
    public List<DBAccountHomeStreamTip> saveStreamTips(List<DBAccountHomeStreamTip> streamTips, boolean isDeletBeforeAdd) {
        if (isDeletBeforeAdd) {
            clearStreamTips();
        }
        for (DBAccountHomeStreamTip tip : streamTips) {
            dbService.saveStreamTip(tip);
        }
        return dbService.getAccountHomeStreamTips();
    }

    /**
     * Uses the same read, change and save pattern as updateRealName; the info row must already
     * exist.
     */
    public DBAccountUserInfo updateFaceImageUrl(String faceImageUrl) {
        DBAccountUserInfo userInfo = getAccountUserInfo();
        userInfo.setFaceImageUrl(faceImageUrl);
        return saveAccountUserInfo(userInfo);
    }

    public DBAccountUserInfo updateBirthday(long birthday) {
        DBAccountUserInfo userInfo = getAccountUserInfo();
        userInfo.setBirthday(birthday);
        return saveAccountUserInfo(userInfo);
    }

    public DBAccountUserInfo updateDrivingExperience(long experience) {
        DBAccountUserInfo userInfo = getAccountUserInfo();
        userInfo.setDrivingExperience(experience);
        return saveAccountUserInfo(userInfo);
    }

    public DBAccountUserInfo updateGender(short gender) {
        DBAccountUserInfo userInfo = getAccountUserInfo();
        userInfo.setGender(gender);
        return saveAccountUserInfo(userInfo);
    }

    /**
     * DbService.saveBanner matches each banner to an existing row by type and advertisement id, so
     * this merges with stored banners rather than replacing them.
     */
    public void saveBanners(List<DBBanner> banners) {
        dbService.saveBanners(banners);
    }

    public void saveFeedReply(DBFeedReply dbFeedReply) {
        dbService.saveFeedReply(dbFeedReply);
    }

    public void saveFeeds(DBFeeds dbFeeds) {
        dbService.saveFeeds(dbFeeds);
    }

    /**
     * Returns the row stored under key 0, the only key saveAccountUser writes to.
     */
    public DBAccountUser getAccountUser() {
        return dbService.getAccountUser();
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return dbService.getAccountUserInfo();
    }

    public List<DBValidAdvertHomeHero> getAdvertHomeHeroes() {
        return dbService.getAdvertHomeHeroes();
    }

    public List<DBBanner> getBanners() {
        return dbService.getBanners();
    }

    public List<DBAccountHomeStreamTip> getStreamTips() {
        return dbService.getAccountHomeStreamTips();
    }

    public List<DBBanner> getBannersByType(int type) {
        return dbService.getBannersByType(type);
    }

    /**
     * Runs the same type-filtered query as getBannersByType.
     */
    public List<DBBanner> getBanners(int type) {
        return dbService.getBannersByType(type);
    }

    /**
     * Deletes every reply whose FeedId equals the argument.
     */
    public void deleteFeedRepliesByFeedId(String feedId) {
        dbService.deleteFeedRepliesByFeedId(feedId);
    }

    public DBFeedReply getFeedReply(String id) {
        return dbService.getFeedReply(id);
    }

    public DBFeeds getFeeds(String id) {
        return dbService.getFeeds(id);
    }

    public void deleteFeedReplyByKey(String id) {
        dbService.deleteFeedReplyByKey(id);
    }
}
