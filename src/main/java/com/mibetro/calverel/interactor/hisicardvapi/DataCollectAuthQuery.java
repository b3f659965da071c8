/*
 * Queries the data_collect_auth value and passes it to the callback as a string.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCollectAuthQuery extends HisiRequestBase<String> {

    public DataCollectAuthQuery(Context context, ResultCallback<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResult(String result) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key yields "" rather than null.
            value = jsonObject.optString("data_collect_auth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null reaches the callback only when the Result text is not valid JSON, because the
        // exception is swallowed above.
        return value;
    }

    public void queryDataCollectAuth() {
        execute(HisiCommands.getDataCollectAuth(context));
    }
}
