/*
 * Sends the parking activity response setting value to the device through
 * setParkingActivityResponseCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetParkingActivityResponseRequest extends HisiCardvRequest<Boolean> {

    public SetParkingActivityResponseRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is never read, so the returned true reflects only that parsing was
        // reached.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setParkingActivityResponseCommand(context, value));
    }
}
