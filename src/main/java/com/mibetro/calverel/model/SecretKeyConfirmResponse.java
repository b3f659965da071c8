package com.mibetro.calverel.model;

/**
 * Camera answer to the key exchange: the session token (Base64).
 */
public class SecretKeyConfirmResponse {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
