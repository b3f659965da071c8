/*
 * Requests a verification code for a phone number through the V2 userGetVerifyCode path, signing
 * the number with a timestamp, and returns the reply's resultBodyObject string.
 */
package account.service;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;

import org.json.JSONObject;

public class VerifyCodeService extends JsonResponseListener<String> {

    public VerifyCodeService(Context context, ResultCallback<String> callback) {
        super(context, callback);
    }

    public void requestVerifyCode(String phoneNumber) {
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        JSONObject object = new JSONObject();
        try {
            object.put("channel", MiDrive.getFromContext(context).getChannelCode());
            // The one timestamp is sent twice, as the long ts and as the string timestamp, and it
            // is also the value that is signed.
            object.put("ts", ts);
            object.put("uuid", DataCleaner.getInstance(context).getAppUuid());
            object.put("mobile", phoneNumber);
            object.put("type", "1");
            object.put("timestamp", String.valueOf(ts));
            MibetroKeyUtils key = new MibetroKeyUtils();
            // Where the channel-signed requests pass the channel code, this signature passes 0L,
            // and only the phone number is signed.
            object.put("sign", key.sign(0L, ts, phoneNumber));
        } catch (Exception e) {
            // Any exception here, not just JSON errors, is logged, and the request is still
            // posted.
            LogUtils.error(TAG, e);
        }

        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V2/userGetVerifyCode", object.toString(), this);
    }

    @Override
    public String parseResponse(JSONObject json) {
        return json.optString("resultBodyObject");
    }

    private static final String TAG = "f0";
}
