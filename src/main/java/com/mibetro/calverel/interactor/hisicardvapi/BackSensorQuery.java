/*
 * Asks the device for its back-sensor setting and turns the reply into a Boolean for the callback.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class BackSensorQuery extends HisiRequestBase<Boolean> {

    public BackSensorQuery(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // A null or empty Result skips parsing and falls through to true, as does text that is not
        // a JSON object.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String optString = jsonObject.optString("backsensor");
                // "1" gives true, while a missing key gives "" from optString and so false.
                return "1".equals(optString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void queryBackSensor() {
        execute(HisiCommands.getBackSensor(context));
    }
}
