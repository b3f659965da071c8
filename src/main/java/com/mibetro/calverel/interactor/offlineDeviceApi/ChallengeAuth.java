/*
 * Runs a challenge step for a device. authChallenge posts the device's Bluetooth MAC, Wi-Fi MAC,
 * SSID and ID, together with a caller-supplied random value, to the V3 challengeAuth endpoint.
 * parseResponse maps the reply's "resultBodyObject" to an AuthChallengeResponse for the callback.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.AuthChallengeResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class ChallengeAuth extends JsonResponseListener<AuthChallengeResponse> {
    public ChallengeAuth(Context context, ResultCallback<AuthChallengeResponse> callback) {
        super(context, callback);
    }

    @Override
    public AuthChallengeResponse parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), AuthChallengeResponse.class);
    }

    /**
     * The parameter order differs from the order used below: btMac is the first argument, but
     * deviceId is added to the body first.
     */
    public void authChallenge(String btMac,String wifiMac,String ssid,String deviceId,String randomNumber) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("btMac", btMac);
        tokenRequestBody.addParam("wifiMac", wifiMac);
        tokenRequestBody.addParam("ssid", ssid);
        // The random value is sent under the key "challengeBody", not under its parameter name.
        tokenRequestBody.addParam("challengeBody", randomNumber);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V3/challengeAuth", tokenRequestBody.toString(), this);
    }
}
