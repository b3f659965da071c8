/*
 * Sends the PTZ-angle command built by HisiCommands and turns the reply's result string into a
 * PTZAngle with fastjson for the listener.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.PTZAngle;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's PTZAngle (the reply's "Result" object); null for an empty reply. */
public class DefaultPtzAngleQuery extends HisiCardvRequest<PTZAngle> {

    public DefaultPtzAngleQuery(Context context, ResultCallback<PTZAngle> listener) {
        super(context, listener);
    }

    @Override
    public PTZAngle parseResult(String result) {
        // TextUtils.isEmpty covers both null and "", giving null; other text is bound by field
        // name, and malformed JSON makes parseObject throw.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, PTZAngle.class);
    }

    public void query() {
        execute(HisiCommands.getPtzAngleCommand(context));
    }
}
