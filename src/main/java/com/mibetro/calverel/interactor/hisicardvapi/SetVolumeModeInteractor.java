/*
 * Sends the volume mode value to the device through setVolumeModeCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetVolumeModeInteractor extends HisiCardvRequest<Boolean> {

    public SetVolumeModeInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {

        // No reply field is read, so the true returned here does not confirm the mode change.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setVolumeModeCommand(context, value));
    }

}
