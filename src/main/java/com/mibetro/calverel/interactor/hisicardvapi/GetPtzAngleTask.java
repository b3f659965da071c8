/*
 * Reads the PTZ angle from the device and converts the JSON reply into a PTZAngle through
 * JsonUtils.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.utils.JsonUtils;

public class GetPtzAngleTask extends HisiCardvRequest<PTZAngle> {

    public GetPtzAngleTask(Context context, ResultCallback<PTZAngle> listener) {
        super(context, listener);
    }

    public void request() {
        execute(HisiCommands.getPtzAngleCommand(context));
    }

    @Override
    public PTZAngle parseResult(String result) {

        // Only a null reply returns null here; an empty string is still handed to
        // JsonUtils.fromJson.
        if (result != null) {
            return JsonUtils.fromJson(result, PTZAngle.class);
        }
        return null;
    }
}
