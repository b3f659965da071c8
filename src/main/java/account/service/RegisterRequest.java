/*
 * Registers a new email or mobile account with a password and verification code, and parses the
 * returned user token with Gson. register derives the password and signature in the same way as
 * password login and password change, adds an optional app uuid and a mail subscription choice,
 * and posts the body to the registration endpoint.
 */
package account.service;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.Gson;

import app.constants.AppConfig;
import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends JsonResponseListener<UserToken> {

    private static final String TAG = "l0";

    public RegisterRequest(Context context, ResultCallback<UserToken> notify) {
        super(context, notify);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        return new Gson().fromJson(response.optString("resultBodyObject"), UserToken.class);
    }

    /**
     *
     * @param accountType 1 email 2 mobile
     */
    public void register(String account, int accountType, String passworld, String verifyCode, boolean subscribe) {
        JSONObject json = new JSONObject();
        // One ts value feeds both the signature and the "ts" field, shifted by
        // AppConfig.timeOffset.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        String encryptedPassword = new MibetroKeyUtils().generate(BaseApplication.CHANNEL_ITEM_2001001, null, "calverel" + passworld);
        // The signed text is channel category, account slot and derived password, with the account
        // placed before "null" for type 1 and after it otherwise.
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
            // The app uuid is sent only when the application allows the "UUID-token" scheme.
            if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")){
                json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            }
            json.put("passWord", encryptedPassword);
            json.put("verifyCode", verifyCode);
            json.put("sig", sig);
            json.put("ts", ts);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(1);
            // When subscribe is true the field is the array [1]; when false, org.json's put with
            // null removes the key, so the field is left out.
            json.put("mailSubscribeListOptIn", subscribe ? jsonArray : null);
        } catch (JSONException e) {
            // A JSONException is only logged and the registration is still posted.
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userRegist", json.toString(), this);
    }

}
