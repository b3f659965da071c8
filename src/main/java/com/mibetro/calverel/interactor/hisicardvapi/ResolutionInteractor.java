/*
 * Asks the device for its resolution and returns the "resolution" string from the JSON reply,
 * which is passed to a ResultCallback<String>.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolutionInteractor extends HisiRequestBase<String> {
    public ResolutionInteractor(Context context, ResultCallback<String> resultCallback) {
        super(context, resultCallback);
    }

    public void requestResolution() {
        request(HisiCommands.getResolution(context));
    }


    @Override
    public String parseResult(String body) {
        // Invalid JSON is caught and leaves null. A reply without the "resolution" key gives an
        // empty string rather than null, because optString returns an empty string for a missing
        // key.
        String result = null;
        JSONObject json = null;
        try {
            json = new JSONObject(body);
            result = json.optString("resolution");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
