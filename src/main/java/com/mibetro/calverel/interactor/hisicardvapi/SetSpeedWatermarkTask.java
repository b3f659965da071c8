/*
 * Sends the speed watermark setting value to the device through setSpeedWatermarkCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetSpeedWatermarkTask extends HisiCardvRequest<Boolean> {

    public SetSpeedWatermarkTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply text is not read, so every parsed response, including an empty one, gives
        // true.
        return true;
    }


    public void request(String value) {
        execute(HisiCommands.setSpeedWatermarkCommand(context, value));
    }
}
