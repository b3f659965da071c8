/*
 * Logs in with a third-party access token and binds the reply's resultBodyObject into a
 * ThirdPartyUserToken with fastjson. The body is a plain JSONObject, not a TokenRequestBody,
 * holding the device type, channel code and access token, plus the app uuid and push device token
 * when they are available.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiUserLogin extends JsonResponseListener<ThirdPartyUserToken> {
    private static final String TAG = "o0";

    public XiaomiUserLogin(Context context, ResultCallback<ThirdPartyUserToken> resultCallback) {
        super(context, resultCallback);
    }

    public void loginWithAccessToken(String accessToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            param.put("channel", MiDrive.getFromContext(context).getChannelCode());
            param.put("xiaomiAccessToken", accessToken);
            // The uuid is added only when the application allows the "UUID-token" scheme.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token"))
                param.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            // The device token is added only when a pusher exists and its token is non-empty, so
            // the field is absent rather than blank otherwise.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken()))
                param.put("deviceToken", pusher.getDeviceToken());
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/xiaomiUserLogin", param.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject content) {
        ThirdPartyUserToken token = JSON.parseObject(content.optString("resultBodyObject"), ThirdPartyUserToken.class);
        if (token != null) {
            TextUtils.isEmpty(token.getConfFileUrl());
        }
        return token;
    }
}
