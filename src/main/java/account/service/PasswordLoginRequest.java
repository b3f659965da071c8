/*
 * Logs in with an email or mobile account and password, and parses the returned user token with
 * Gson. loginByPassword derives the password, signs channel category, account and derived password
 * with a timestamp, builds the body with an optional app uuid and push device token, and posts it
 * to the password login endpoint.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.Gson;

import app.constants.AppConfig;
import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginRequest extends JsonResponseListener<UserToken> {

    private static final String TAG = "i0";

    public PasswordLoginRequest(Context context, ResultCallback<UserToken> notify) {
        super(context, notify);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        // Gson is used here, while several other requests in this package parse with fastjson.
        UserToken userToken = new Gson().fromJson(response.optString("resultBodyObject"), UserToken.class);
        if (userToken != null) {
            TextUtils.isEmpty(userToken.getConfFileUrl());
        }
        return userToken;
    }

    /**
     *
     * @param accountType 1 email 2 mobile
     */
    public void loginByPassword(String account, int accountType, String passworld) {
        JSONObject json = new JSONObject();

        // One ts value feeds both the signature and the "ts" field, shifted by
        // AppConfig.timeOffset.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;

        // The body carries the output of generate on "calverel" plus the password, never the raw
        // password.
        String encryptedPassword = new MibetroKeyUtils().generate(BaseApplication.CHANNEL_ITEM_2001001, null, "calverel" + passworld);
        // The signed text is channel category, account slot and derived password; accountType 1
        // puts the account before the literal "null", any other type puts "null" first, e.g.
        // mobile "123" gives "null123".
        String sig = new MibetroKeyUtils().generate(MiDrive.getFromContext(context).getChannelCode(), ts,
                MiDrive.getFromContext(context).getChannelCategory() + (accountType == 1 ? account + "null" : "null" + account) + encryptedPassword);

        try {
            json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            json.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            // Any accountType other than 1 is sent as "mobile".
            if (accountType == 1) {
                json.put("email", account);
            } else {
                json.put("mobile", account);
            }
            json.put("passWord", encryptedPassword);
            json.put("sig", sig);
            json.put("ts", ts);
            // The app uuid is sent only when the application allows the "UUID-token" scheme.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")){
                json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            }
            // The push device token is added only when a pusher exists and its token is non-empty.
            IPusher pusher = MiDrive.getFromContext(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())){
                json.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSONException is only logged and the login request is still posted.
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLoginPwd", json.toString(), this);
    }

}
