/*
 * Reads a PTZ angle, sending the index as a decimal string together with the url to
 * HisiCommands.getPtzAngle, and parses the reply with JsonUtils.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.utils.JsonUtils;

public class PtzAngleQuery extends HisiRequestBase<PTZAngle> {

    public PtzAngleQuery(Context context, ResultCallback<PTZAngle> callback) {
        super(context, callback);
    }

    @Override
    public PTZAngle parseResult(String result) {
        // Only null is short-circuited; an empty string is still handed to JsonUtils.fromJson.
        if (result != null) {
            return JsonUtils.fromJson(result, PTZAngle.class);
        }
        return null;
    }

    public void queryPtzAngle(int index, String url) {
        execute(HisiCommands.getPtzAngle(context, String.valueOf(index), url));
    }
}
