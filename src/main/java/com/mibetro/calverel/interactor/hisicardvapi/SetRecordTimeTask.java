/*
 * Sends the loop recording length value to the device through setRecordTimeCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

/**
 * 设置循环录像时间长短
 */
public class SetRecordTimeTask extends HisiCardvRequest<Boolean> {

    public SetRecordTimeTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The response is ignored entirely, so this true does not echo the length the device
        // applied.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setRecordTimeCommand(context, value));
    }
}
