/*
 * Asks the device for its parking-wire setting and turns the JSON reply into a Boolean.
 * requestParkingWire passes the command built by HisiCommands to the inherited request method.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingWireInteractor extends HisiRequestBase<Boolean> {
    public ParkingWireInteractor(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    public void requestParkingWire() {
        request(HisiCommands.getParkingWire(context));
    }


    @Override
    public Boolean parseResult(String body) {
        // The result is true only when "parkingwire" is exactly the string "1". A null or empty
        // body, or invalid JSON, gives false. A missing key also gives false, because optString
        // returns an empty string, so both {"parkingwire":"0"} and {} give false.
        Boolean result = false;
        if (TextUtils.isEmpty(body))
            return false;
        JSONObject json = null;
        try {
            json = new JSONObject(body);
            result = "1".equals(json.optString("parkingwire"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
