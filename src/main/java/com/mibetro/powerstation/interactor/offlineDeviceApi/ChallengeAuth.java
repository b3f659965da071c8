/*
 * Sends a challenge-auth request for an offline device to the server and turns the JSON reply into
 * an AuthChallengeResponse. requestChallengeAuth posts a token request body to the V3
 * challengeAuth endpoint and registers this object as the response listener, so the reply comes
 * back through parseResult.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.protobuf.nano.AuthProto;

import org.json.JSONObject;

public class ChallengeAuth extends JsonResponseListener<AuthChallengeResponse> {

    public ChallengeAuth(Context context, ResultCallback<AuthChallengeResponse> result) {
        super(context, result);
    }

    @Override
    public AuthChallengeResponse parseResult(JSONObject jsonObj) {
        // The payload sits as a JSON string under resultBodyObject and is parsed by fastjson into
        // the response model.
        AuthChallengeResponse response = JSON.parseObject(jsonObj.optString("resultBodyObject"), AuthChallengeResponse.class);
        return response;
    }

    public void requestChallengeAuth(String btMac, String deviceId, String sessionKey, AuthProto.AuthChallengeBody authChallenge){
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("btMac", btMac);
        // The sessionKey argument is the value sent under the challengeBody parameter, next to
        // deviceId and btMac.
        tokenRequestBody.addParam("challengeBody", sessionKey);
        getHttpService().post(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V3/challengeAuth", tokenRequestBody.toString(), this);
    }
}
