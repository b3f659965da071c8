/*
 * Mutable holder for three strings, challengeRespBody, btAesKey and wifiPublicKey. Each has a
 * getter and a setter that store and return the value without checks, and each stays null until it
 * is set.
 */
package com.mibetro.powerstation.model;

public class AuthChallengeResponse {

    private String challengeRespBody;

    private String btAesKey;

    private String wifiPublicKey;

    public String getBtAesKey() {
        return btAesKey;
    }

    public String getChallengeRespBody() {
        return challengeRespBody;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setChallengeRespBody(String challengeRespBody) {
        this.challengeRespBody = challengeRespBody;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
