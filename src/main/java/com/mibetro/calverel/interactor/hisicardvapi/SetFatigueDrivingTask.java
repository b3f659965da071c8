/*
 * Sends the fatigue driving detection setting value to the device through
 * setFatigueDrivingCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

/**
 * 疲劳驾驶检测
 */
public class SetFatigueDrivingTask extends HisiCardvRequest<Boolean> {

    public SetFatigueDrivingTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply content is ignored, so this result carries no confirmation of the new setting.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setFatigueDrivingCommand(context, value));
    }
}
