/*
 * Asks the device for its edog alert state and reduces the JSON reply to a single boolean.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.mibetro.calverel.constants.HisiCommands;

/**
 * 查询gpsattach是否为"1"
 */
public class CheckEdogAlertInteractor extends HisiCardvRequest<Boolean> {

    public CheckEdogAlertInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // Yields true only for a JSON object whose "gpsattach" reads as "1". optString turns a
        // missing field into an empty string and a numeric 1 into "1". Empty text and malformed
        // JSON both fall through to false.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                return TextUtils.equals("1", jsonResult.optString("gpsattach"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void request() {
        execute(HisiCommands.checkEdogAlertCommand(context));
    }
}
