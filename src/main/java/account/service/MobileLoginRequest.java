/*
 * Logs a user in with a mobile number and SMS code, either alone or together with a third-party
 * access token, and parses the returned user token with fastjson. Both methods build the same body
 * of channel, device type, mobile and code, plus an optional app uuid and push device token, and
 * post it to the same login endpoint; the second method adds only the "xiaomiAccessToken" field.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginRequest extends JsonResponseListener<UserToken> {

    private static final String TAG = "h0";

    public MobileLoginRequest(Context context, ResultCallback<UserToken> notify) {
        super(context, notify);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), UserToken.class);
    }

    /**
     * 手机验证码登录
     */
    public void loginByMobile(String mobile, String smsVerifyCode) {
        JSONObject json = new JSONObject();

        try {
            json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            json.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            json.put("mobile", mobile);
            json.put("mobileVerifyCode", smsVerifyCode);
            // The app uuid is sent only when the application allows the "UUID-token" scheme.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")){
                json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            }
            // The push device token is added only when a pusher exists and reports a non-empty
            // token; a null pusher or empty token leaves the field out.
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())){
                json.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSONException is only logged and the login request is still posted.
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/userLogin", json.toString(), this);
    }

    /**
     * 小米账号登录
     */
    public void loginByXiaomi(String mobile, String smsCode, String xiaomiAccessToken) {
        JSONObject json = new JSONObject();

        try {
            json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            json.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());

            // This access token field is the only one that differs from loginByMobile.
            json.put("xiaomiAccessToken", xiaomiAccessToken);

            json.put("mobile", mobile);
            json.put("mobileVerifyCode", smsCode);
            // Same optional uuid and device token rules as in loginByMobile.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")){
                json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())){
                json.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/userLogin", json.toString(), this);
    }



}
