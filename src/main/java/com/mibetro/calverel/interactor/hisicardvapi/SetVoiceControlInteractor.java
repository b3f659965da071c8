/*
 * Sends the voice control setting value to the device through setVoiceControlCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetVoiceControlInteractor extends HisiCardvRequest<Boolean> {

    public SetVoiceControlInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is ignored, so the returned value cannot indicate a rejected setting.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setVoiceControlCommand(context, value));
    }
}
