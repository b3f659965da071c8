/*
 * Sends the parking activity sensitivity value to the device through
 * setParkingActivitySensitivityCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetParkingActivitySensitivityRequest extends HisiCardvRequest<Boolean> {

    public SetParkingActivitySensitivityRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // Reply content is discarded, so any response that gets this far is reported as true.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setParkingActivitySensitivityCommand(context, value));
    }
}
