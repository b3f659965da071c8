/*
 * Sends the edog setting command built from a query string and reports true for any reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogSettingInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogSettingInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void applySetting(String query) {
        request(HisiCommands.edogSettingCommand(context, query));
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }
}
