/*
 * Sends the event recording setting value to the device through setEventRecordCommand.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetEventRecordRequest extends HisiCardvRequest<Boolean> {

    public SetEventRecordRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // No part of the reply is parsed, so every reply that reaches this step yields true.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setEventRecordCommand(context, value));
    }
}
