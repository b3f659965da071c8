package com.mibetro.midrive.app.model;

/**
 * Body of the getAllUserInfo response: the account and its profile, each stored in its own
 * table by DataRepository.saveAllUserInfo.
 */
public class AllUserInfo {
    private DBAccountUser accountUser;
    private DBAccountUserInfo accountUserInfo;

    public DBAccountUser getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(DBAccountUser accountUser) {
        this.accountUser = accountUser;
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return accountUserInfo;
    }

    public void setAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        this.accountUserInfo = accountUserInfo;
    }
}
