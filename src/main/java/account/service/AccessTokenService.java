/*
 * Requests an access token by posting a TokenRequestBody to the V3 getAccessToken path on the
 * configured host, with this object as the listener for the reply. parseResponse reads the
 * resultBodyObject field as a JSON string and maps it onto WebAccessToken with fastjson.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class AccessTokenService extends JsonResponseListener<WebAccessToken> {

    public AccessTokenService(Context context, ResultCallback<WebAccessToken> callback) {
        super(context, callback);
    }

    public void getAccessToken() {
        TokenRequestBody body = new TokenRequestBody(context);
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/getAccessToken", body.toString(), this);
    }

    @Override
    public WebAccessToken parseResponse(JSONObject json) {
        // optString yields an empty string when the field is missing or null rather than throwing.
        String dataStr =  json.optString("resultBodyObject");
        return JSON.parseObject(dataStr, WebAccessToken.class);
    }
}
