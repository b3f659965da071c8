package com.mibetro.midrive.base.model;

/**
 * Login session returned by the account API and kept by the login manager (stored as JSON).
 */
public class UserToken {

    public Long userID;
    public String token;
    private String confFileUrl;

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getConfFileUrl() {
        return confFileUrl;
    }

    public void setConfFileUrl(String confFileUrl) {
        this.confFileUrl = confFileUrl;
    }
}
