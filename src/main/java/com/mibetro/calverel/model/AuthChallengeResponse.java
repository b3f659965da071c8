package com.mibetro.calverel.model;

/**
 * Cloud answer to a BLE challenge: the signed response for the camera and the keys for the Bluetooth and Wi-Fi sessions.
 */
public class AuthChallengeResponse {

    private String challengeRespBody;

    private String btAesKey;

    private String wifiPublicKey;

    public String getChallengeRespBody() {
        return challengeRespBody;
    }

    public void setChallengeRespBody(String challengeRespBody) {
        this.challengeRespBody = challengeRespBody;
    }

    public String getBtAesKey() {
        return btAesKey;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
