/*
 * Sends a password change for an email or mobile account and, once the reply is parsed, stores the
 * same derived password on the locally held account user. changePassword derives the password and
 * a signature, builds the JSON body and posts it with this object as the response listener, and
 * the base listener later calls parseResponse. The derived password is kept in a field between
 * those two steps, so changePassword has to run on an instance before its response is parsed.
 */
package account.service;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;
import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends JsonResponseListener<String> {

    private static final String TAG = "n0";

    public ChangePasswordRequest(Context context, ResultCallback<String> notify) {
        super(context, notify);
    }

    /**
     * Written by changePassword and read back in parseResponse; it stays null if no change has
     * been sent from this instance.
     */
    private String encryptedPassword;

    @Override
    public String parseResponse(JSONObject response) {
        // The local copy is updated only when an account user is present, so a change made with no
        // stored user leaves local data alone.
        if (DataRepository.getInstance(context).getAccountUser() != null) {
            DataRepository.getInstance(context).updatePassWord(encryptedPassword);
        }
        // optString gives an empty string when "resultBodyObject" is absent.
        return response.optString("resultBodyObject");
    }

    /**
     *
     * @param accountType 1 email 2 mobile
     */
    public void changePassword(String account, int accountType, String passworld, String verifyCode) {
        JSONObject json = new JSONObject();
        // The same ts value goes into both the signature and the "ts" field, so it is computed
        // once here and shifted by AppConfig.timeOffset.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;

        this.encryptedPassword = new MibetroKeyUtils().generate(BaseApplication.CHANNEL_ITEM_2001001, null, "calverel" + passworld);

        String sig = new MibetroKeyUtils().generate(MiDrive.getFromContext(context).getChannelCode(), ts,
                MiDrive.getFromContext(context).getChannelCategory() + (accountType == 1 ? account + "null" : "null" + account) + encryptedPassword);

        try {
            // The token is added only when a user token exists; otherwise the body goes out
            // without it.
            if (MiDrive.getFromContext(context).getUserToken() != null) {
                json.put("token", MiDrive.getFromContext(context).getUserToken().getToken());
            }
            json.put("channel", MiDrive.getFromContext(context).getChannelCode());
            json.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            // Any accountType other than 1 is sent as a mobile number.
            if (accountType == 1) {
                json.put("email", account);
            } else {
                json.put("mobile", account);
            }
            json.put("passWord", encryptedPassword);
            json.put("verifyCode", verifyCode);
            json.put("sig", sig);
            json.put("ts", ts);
            json.put("uuid", DataCleaner.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still posted with whatever fields
            // were set before it.
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/changePwd", json.toString(), this);
    }

}
