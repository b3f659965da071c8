/*
 * Requests the edog version command and parses its JSON reply into a HisiEdogVersion with
 * fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiEdogVersion;

public class HisiEdogVersionInteractor extends HisiRequestBase<HisiEdogVersion> {

    public HisiEdogVersionInteractor(Context context, ResultCallback<HisiEdogVersion> callback) {
        super(context, callback);
    }

    public void fetchVersion() {
        request(HisiCommands.edogVersionCommand(context));
    }

    @Override
    public HisiEdogVersion parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiEdogVersion.class);
    }
}
