/*
 * Asks the server to send a recovery message for an unsubscribed account, named by email or
 * mobile, and returns the reply's resultBodyObject as a Boolean. The body is a plain JSONObject,
 * not a TokenRequestBody, holding channel, device type, operation type, account, locale tag,
 * signature, timestamp and app uuid. The signature is made from the channel code, the timestamp
 * and the device type plus account text.
 */
package account.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;
import app.constants.AppConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverUnsubscribeMailSender extends JsonResponseListener<Boolean> {
    private static final String TAG = "v";

    public RecoverUnsubscribeMailSender(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    public void sendRecoverUnsubscribeMail(String captcha, int captchaType, int userOperate) {
        // The current time is shifted by AppConfig.timeOffset; this single value is both signed
        // and sent as ts, so the two always match.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        MibetroKeyUtils mibetroKeyUtils = new MibetroKeyUtils();
        // Signed text: device type, then the account in the email slot (type 1) or the mobile slot
        StringBuilder sb = new StringBuilder();
        sb.append(MiDrive.getFromContext(context).getChannelCategory());
        // Any captchaType other than 1 is treated as a mobile number, both here and when the body
        // is filled.
        if (captchaType == 1) {
            sb.append(captcha);
            sb.append("null");
        } else {
            sb.append("null");
            sb.append(captcha);
        }
        String sig = mibetroKeyUtils.sign(MiDrive.getFromContext(context).getChannelCode(), ts, sb.toString());
        // Builds the lang tag: language "en" with country "GB" gives "en_GB", and an empty country
        // gives just "en".
        Locale locale = this.context.getResources().getConfiguration().locale;
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            lang.append("_");
            lang.append(locale.getCountry());
        }
        JSONObject param = new JSONObject();
        try {
            param.put("channel", MiDrive.getFromContext(context).getChannelCode());
            param.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            param.put("type", userOperate);
            if (captchaType == 1) {
                param.put("email", captcha);
            } else {
                param.put("mobile", captcha);
            }
            param.put("lang", lang.toString());
            param.put("sig", sig);
            param.put("ts", ts);
            param.put("uuid", DataCleaner.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V3/sendMailToRecoverUnsubscribe", param.toString(),this);
    }

    @Override
    public Boolean parseResponse(JSONObject content) {
        return content.optBoolean("resultBodyObject");
    }
}
