package com.mibetro.midrive.app.model;

/**
 * Access token for the app's own web pages; it is given to the page as a cookie (as JSON).
 */
public class WebAccessToken {

    private String accessToken;
    private Long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }
}
