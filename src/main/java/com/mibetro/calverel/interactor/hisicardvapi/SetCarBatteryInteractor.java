/*
 * Sends the car battery setting value to the device through setCarBatteryCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetCarBatteryInteractor extends HisiCardvRequest<Boolean> {

    public SetCarBatteryInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The response text is not examined, so this yields true for any reply that reaches
        // parsing.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setCarBatteryCommand(context, value));
    }

}
