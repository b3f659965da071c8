/*
 * Completes mobile-number authentication and returns a ThirdPartyUserToken. mobileAuthenticate
 * puts the channel code, registration token, mobile number, verify code and app uuid into a
 * JSONObject. It adds a signature computed from the channel code, a timestamp and the
 * uuid-plus-channel string, then posts the object to the channel mobileAuthentication path. It
 * matches the email variant except for the mobile field and the lack of a mail opt-in list.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuthenticationService extends JsonResponseListener<ThirdPartyUserToken> {

    public MobileAuthenticationService(Context context, ResultCallback<ThirdPartyUserToken> callback) {
        super(context, callback);
    }

    public void mobileAuthenticate(String mobile,String registToken,String verifyCode){
        // The same timestamp is signed and sent as ts, so the two values match.
        long timestamp = System.currentTimeMillis()- AppConfig.timeOffset;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", MiDrive.getFromContext(context).getChannelCode());
            jsonObject.put("registToken",registToken);
            jsonObject.put("mobile",mobile);
            jsonObject.put("verifyCode",verifyCode);
            jsonObject.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            MibetroKeyUtils key = new MibetroKeyUtils();
            // The signed data is the uuid immediately followed by the channel code; neither the
            // mobile number nor the verify code is part of it.
            jsonObject.put("sig", key.sign(MiDrive.getFromContext(context).getChannelCode(), timestamp,
                    DataCleaner.getInstance(context).getAppUuid() + MiDrive.getFromContext(context).getChannelCode()));
            jsonObject.put("ts",timestamp);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still posted.
            LogUtils.error(TAG,e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/channel/mobileAuthentication", jsonObject.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject json) {
        String tokenStr =  json.optString("resultBodyObject");
        ThirdPartyUserToken token = JSON.parseObject(tokenStr, ThirdPartyUserToken.class);
        if (token != null && !TextUtils.isEmpty(token.getConfFileUrl())) {
        }
        return token;

    }
    private static final String TAG = "c0";
}
