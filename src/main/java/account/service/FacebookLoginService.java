/*
 * Logs in with a Facebook access token and returns a ThirdPartyUserToken. loginWithFacebook builds
 * a JSONObject with the channel category, the channel code and the token, and adds the app uuid
 * and push device token only when they are available. It posts the object to the channel
 * facebookLogin path, and parseResponse maps resultBodyObject onto the token with fastjson.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginService extends JsonResponseListener<ThirdPartyUserToken> {

    public FacebookLoginService(Context context, ResultCallback<ThirdPartyUserToken> callback) {
        super(context, callback);
    }

    public void loginWithFacebook(String accessToken){
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType",MiDrive.getFromContext(context).getChannelCategory());
            object.put("channel", MiDrive.getFromContext(context).getChannelCode());
            object.put("accessToken",accessToken);
            // uuid is sent only when the application allows the UUID-token scheme; otherwise the
            // field is absent.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
                object.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            // The push device token is optional: it is skipped when no pusher exists or when its
            // token is empty.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                object.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the request below is still sent with the fields put so
            // far.
            LogUtils.error(TAG, e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/channel/facebookLogin", object.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject json) {
        String tokenStr =  json.optString("resultBodyObject");
        ThirdPartyUserToken token = JSON.parseObject(tokenStr, ThirdPartyUserToken.class);
        if (token != null && !TextUtils.isEmpty(token.getConfFileUrl())) {
        }
        return token;
    }

    private static final String TAG = "f";
}
