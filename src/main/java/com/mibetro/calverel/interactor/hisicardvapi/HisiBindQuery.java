/*
 * Sends a bind request for a given id and parses the reply into a HisiBindResult with fastjson,
 * returning null for an empty or null body.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiBindResult;

public class HisiBindQuery extends HisiRequestBase<HisiBindResult> {
    public HisiBindQuery(Context context, ResultCallback<HisiBindResult> callback) {
        super(context, callback);
    }

    public void fetchBind(String id) {
        // Calls the request service directly with this object as the listener instead of the
        // inherited request method, passing three false flags whose meaning is set by
        // getWithFlags.
        getRequestService().getWithFlags(HisiCommands.getBindResult(context,id), this, false, false, false);
    }

    @Override
    public HisiBindResult parseResult(String s) {
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s, HisiBindResult.class);
    }
}
