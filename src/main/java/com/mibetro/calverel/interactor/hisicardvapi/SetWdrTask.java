/*
 * Sends the WDR setting value to the device through setWdrCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetWdrTask extends HisiCardvRequest<Boolean> {

    public SetWdrTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply is ignored, so any parsed response, even an empty one, counts as success.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setWdrCommand(context, value));
    }
}
