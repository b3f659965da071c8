/*
 * Sends the getDvrState command and binds the result JSON to a DvrState by property name before
 * handing it to the listener.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's DvrState (the reply's "Result" object); null for an empty reply. */
public class GetBackCamStateRequest extends HisiCardvRequest<DvrState> {

    public GetBackCamStateRequest(Context context, ResultCallback<DvrState> listener) {
        super(context, listener);
    }

    @Override
    public DvrState parseResult(String result) {
        // An empty or null result yields null, so callers must null-check; invalid JSON makes
        // parseObject throw rather than return null.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, DvrState.class);
    }

    public void query() {
        execute(HisiCommands.getDvrState(context));
    }
}
