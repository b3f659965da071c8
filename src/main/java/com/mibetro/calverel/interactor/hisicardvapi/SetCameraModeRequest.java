/*
 * Sends the camera mode value to the device through setCameraModeCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetCameraModeRequest extends HisiCardvRequest<Boolean> {

    public SetCameraModeRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // No field of the reply is read, so this true says nothing about which mode the device is
        // in.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setCameraModeCommand(context, value));
    }
}
