/*
 * Sends a rearview setting value to the device through setRearviewCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class RearviewSetTask extends HisiCardvRequest<Boolean> {

    public RearviewSetTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The result is true whatever the reply says, so it cannot show whether the device
        // accepted the value.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setRearviewCommand(context, value));
    }
}
