/*
 * Sends a PTZ command with its argument and parses the device's reply as a PTZAngle through
 * JsonUtils.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.utils.JsonUtils;

public class PtzAngleSetter extends HisiRequestBase<PTZAngle> {

    public PtzAngleSetter(Context context, ResultCallback<PTZAngle> callback) {
        super(context, callback);
    }

    @Override
    public PTZAngle parseResult(String result) {
        // Only a null Result is short-circuited to null; any other text, even empty, goes to
        // JsonUtils.fromJson.
        if (result != null) {
            return JsonUtils.fromJson(result, PTZAngle.class);
        }
        return null;
    }

    public void send(String command, String arg) {
        execute(HisiCommands.setPtzAngle(context, command, arg));
    }
}
