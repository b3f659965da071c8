/*
 * Sends the event detection setting value to the device through setEventDetectionCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetEventDetectionRequest extends HisiCardvRequest<Boolean> {

    public SetEventDetectionRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is ignored, so the result cannot show whether the device applied the
        // setting.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setEventDetectionCommand(context, value));
    }
}
