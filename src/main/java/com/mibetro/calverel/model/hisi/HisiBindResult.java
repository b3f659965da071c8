package com.mibetro.calverel.model.hisi;

/**
 * Camera answer to a bind request: the session token and the camera time.
 */
public class HisiBindResult {

    private String token;

    private String timestamp;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
