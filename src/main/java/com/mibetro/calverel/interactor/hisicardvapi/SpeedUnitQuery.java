/*
 * Fetches the device's speed unit setting and returns the speed_unit field of the JSON reply as a
 * String.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedUnitQuery extends HisiRequestBase<String> {

    @Override
    public String parseResult(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            // A missing speed_unit key gives an empty string from optString, while an empty body
            // or invalid JSON gives null, so callers can tell the two cases apart.
            return new JSONObject(s).optString("speed_unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SpeedUnitQuery(Context context, ResultCallback<String> callback) {
        super(context, callback);
    }

    public void fetchSpeedUnit() {
        request(HisiCommands.getSpeedUnit(context));
    }
}
