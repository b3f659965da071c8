/*
 * Fetches the 4G status from the device and parses the reply into a Status4g with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.Status4g;

public class Status4gQuery extends HisiRequestBase<Status4g> {


    public Status4gQuery(Context context, ResultCallback<Status4g> callback) {
        super(context, callback);
    }

    @Override
    public Status4g parseResult(String s) {
        // An empty or null body gives null; a non-empty body is handed to fastjson as it stands.
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s,Status4g.class);
    }

    public void fetchStatus4g(){
        request(HisiCommands.getStatus4g(context));
    }
}
