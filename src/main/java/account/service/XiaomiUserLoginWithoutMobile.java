/*
 * Logs in with a third-party access token through the server's login-without-mobile endpoint and
 * binds the reply's resultBodyObject into a ThirdPartyUserToken with fastjson. The body is built
 * like the other access-token login in this package: channel code, device type and access token,
 * with the app uuid and push device token added only when available.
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

public class XiaomiUserLoginWithoutMobile extends JsonResponseListener<ThirdPartyUserToken> {
    private static final String TAG = "p0";

    public XiaomiUserLoginWithoutMobile(Context context, ResultCallback<ThirdPartyUserToken> resultCallback) {
        super(context, resultCallback);
    }

    public void loginWithAccessTokenWithoutMobile(String accessToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("channel", MiDrive.getFromContext(context).getChannelCode());
            param.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            param.put("xiaomiAccessToken", accessToken);
            // The uuid goes in only if the application permits the "UUID-token" scheme.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token"))
                param.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            // A missing pusher or an empty device token leaves deviceToken out of the body
            // entirely.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken()))
                param.put("deviceToken", pusher.getDeviceToken());
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/xiaomiUserLoginWithoutMobile", param.toString(), this);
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
