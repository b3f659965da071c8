/*
 * Sends the volume level value to the device through setVolumeLevelCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetVolumeLevelInteractor extends HisiCardvRequest<Boolean> {

    public SetVolumeLevelInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The response content is not checked, so this result is true for every reply parsed.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setVolumeLevelCommand(context, value));
    }

}
