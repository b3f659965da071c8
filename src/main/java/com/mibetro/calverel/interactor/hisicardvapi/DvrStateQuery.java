/*
 * Queries the DVR state and maps the Result JSON onto DvrState with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.DvrState;

public class DvrStateQuery extends HisiRequestBase<DvrState> {

    public DvrStateQuery(Context context, ResultCallback<DvrState> callback) {
        super(context, callback);
    }

    @Override
    public DvrState parseResult(String result) {
        // An absent or empty Result is not treated as an error: the callback's onResponse receives
        // null rather than onError being called.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, DvrState.class);
    }

    public void send() {
        execute(HisiCommands.getDvrState(context));
    }
}
