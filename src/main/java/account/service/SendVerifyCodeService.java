/*
 * Asks the server to send a verification code to an email address or a mobile number.
 * sendVerifyCode signs the channel category plus the account and builds a language tag from the
 * device locale. It posts the channel, deviceType, the requested function, the account field,
 * lang, the signature, the timestamp and the uuid to the V3 sendUserVerifyCode path. Replies
 * normally go through the superclass, but one error code is diverted to the Consumer<Long> given
 * at construction.
 */
package account.service;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import callback.ResultCallback;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.LogUtils;

import app.constants.AppConfig;

import functions.Consumer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyCodeService extends JsonResponseListener<String> {
    /**
     * Receives the numeric resultBodyObject of the diverted error reply. It may be null, in which
     * case that reply is dropped.
     */
    private Consumer<Long> listener;

    public SendVerifyCodeService(Context context, ResultCallback<String> callback, Consumer<Long> listener) {
        super(context, callback);
        this.listener = listener;
    }

    /**
     * type chooses email (1) or mobile (any other value) for both the signed string and the JSON
     * field, while func is sent unchanged as the type field.
     */
    public void sendVerifyCode(String account,int type,int func) {
        long timeStamp = System.currentTimeMillis()- AppConfig.timeOffset;
        StringBuilder sb = new StringBuilder();
        sb.append(MiDrive.getFromContext(context).getChannelCategory());
        // type 1 signs as email, anything else as mobile
        if(type==1){
            sb.append(account);
            sb.append("null");
        }else {
            sb.append("null");
            sb.append(account);
        }
        MibetroKeyUtils key = new MibetroKeyUtils();
        String sign = key.sign(MiDrive.getFromContext(context).getChannelCode(),timeStamp,sb.toString());
        Configuration config = context.getResources().getConfiguration();
        // Builds the language plus an optional country, e.g. en with country US gives en_US, and a
        // locale with no country gives just en.
        Locale locale = config.locale;
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        String country = locale.getCountry();
        if(!TextUtils.isEmpty(country)){
            lang.append("_");
            lang.append(country);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", MiDrive.getFromContext(context).getChannelCode());
            jsonObject.put("deviceType", MiDrive.getFromContext(context).getChannelCategory());
            jsonObject.put("type",func);
            if (type == 1) {
                jsonObject.put("email",account);
            }else {
                jsonObject.put("mobile",account);
            }
            jsonObject.put("lang",lang.toString());
            jsonObject.put("sig",sign);
            jsonObject.put("ts",timeStamp);
            jsonObject.put("uuid", DataCleaner.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            LogUtils.error(TAG,e);
        }
        getHttpService().postJson(AppConfigManager.getInstance().getHost()+"/accountApi/V3/sendUserVerifyCode", jsonObject.toString(), this);
    }

    @Override
    public String parseResponse(JSONObject json) {
        return json.optString("resultBodyObject");
    }

    @Override
    public void onResponse(JSONObject response) {
        if (isInvalid()) {
            return;
        }
        // this error code hands its numeric result to the listener instead of the normal callback
        if (response != null && response.optInt("errorCode", 0) == 5002020) {
            LogUtils.d(response.toString());
            // Defaults to 0 when the field is missing or not numeric.
            long resultBodyObject = response.optLong("resultBodyObject", 0L);
            if (listener != null) {
                try {
                    // Exceptions from the listener are caught and printed so that they do not
                    // escape onResponse.
                    listener.accept(resultBodyObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onResponse(response);
        }
    }

    private static final String TAG = "g0";
}
