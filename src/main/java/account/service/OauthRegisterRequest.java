/*
 * Registers or logs in an account with a token from a third-party platform and an optional
 * password, and parses the returned user token with fastjson. The body carries channel, app uuid,
 * registration type, password, the platform token and a signature over the uuid and channel taken
 * with a timestamp.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;
import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthRegisterRequest extends JsonResponseListener<UserToken> {

    private static final String TAG = "m0";

    public OauthRegisterRequest(Context context, ResultCallback<UserToken> notify) {
        super(context, notify);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        UserToken userToken = JSON.parseObject(response.optString("resultBodyObject"), UserToken.class);
        if (userToken != null) {
            TextUtils.isEmpty(userToken.getConfFileUrl());
        }
        return userToken;
    }

    /**
     * 第三方登录/注册账号
     *
     * @param registToken 第三方平台的 Token
     * @param registType 第三方账号类型
     */
    public void oauthRegister(String registToken, int registType, String password) {

        // One ts value feeds both the signature and the "ts" field, shifted by
        // AppConfig.timeOffset.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        // A null or empty password is passed through unchanged; any other goes through generate
        // with the "calverel" prefix.
        String pwd = TextUtils.isEmpty(password) ? password :
                new MibetroKeyUtils().generate(BaseApplication.CHANNEL_ITEM_2001001, null, "calverel" + password);

        // The signed text is the app uuid followed by the channel code; unlike the password flows,
        // neither account nor password is signed here.
        String signContent = DataCleaner.getInstance(context).getAppUuid() + MiDrive.getFromContext(context).getChannelCode();

        String sig = new MibetroKeyUtils().generate(MiDrive.getFromContext(context).getChannelCode(), ts, signContent);

        JSONObject json = new JSONObject();

        try {
            json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            json.put("oauthRegistType", registType);
            // org.json's put drops the key when the value is null, so a null password leaves
            // "password" out, while an empty one is sent as an empty string.
            json.put("password", pwd);
            json.put("registToken", registToken);
            json.put("sig", sig);
            json.put("ts", ts);
        } catch (JSONException e) {
            // A JSONException is only logged and the request is still posted.
            LogUtils.error(TAG, e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/channel/oauthRegist", json.toString(), this);
    }

}
