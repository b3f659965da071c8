/*
 * Sends the audio recording setting value to the device through setAudioRecordCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetAudioRecordRequest extends HisiCardvRequest<Boolean> {

    public SetAudioRecordRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is ignored, so any parsed response, even an empty one, reports true.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setAudioRecordCommand(context, value));
    }
}
