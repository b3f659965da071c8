/*
 * Sends the microphone setting value to the device through setMicrophoneCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetMicrophoneRequest extends HisiCardvRequest<Boolean> {

    public SetMicrophoneRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply is not inspected, so an empty or unexpected body still produces true.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setMicrophoneCommand(context, value));
    }
}
