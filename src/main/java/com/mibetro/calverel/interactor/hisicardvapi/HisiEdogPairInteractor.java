/*
 * Sends the pair command built from two ids, in the given order, and maps a non-empty reply to
 * true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogPairInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogPairInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void applyPair(String idA, String idB) {
        request(HisiCommands.edogPairCommand(context, idA, idB));
    }

    @Override
    public Boolean parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return true;
    }
}
