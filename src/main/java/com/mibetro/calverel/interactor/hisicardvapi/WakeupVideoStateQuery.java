/*
 * Fetches the wakeup video state for a given date and parses the reply into a WakeupVideoState
 * with fastjson, giving null for an empty or null body.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.WakeupVideoState;

public class WakeupVideoStateQuery extends HisiRequestBase<WakeupVideoState> {

    public WakeupVideoStateQuery(Context context, ResultCallback<WakeupVideoState> callback) {
        super(context, callback);
    }

    @Override
    public WakeupVideoState parseResult(String s) {
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s, WakeupVideoState.class);
    }

    public void fetchWakeupVideoState(String date){
        // The date string goes to getWakeupVideoState unchanged; no format check is made here.
        request(HisiCommands.getWakeupVideoState(context,date));
    }
}
