/*
 * Sends the ADAS menu setting value to the device through the command that HisiCommands builds for
 * it.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class AdasMenuInteractor extends HisiCardvRequest<Boolean> {

    public AdasMenuInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply text is never read, so an empty or unexpected reply still yields true.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setAdasMenuCommand(context, value));
    }
}
