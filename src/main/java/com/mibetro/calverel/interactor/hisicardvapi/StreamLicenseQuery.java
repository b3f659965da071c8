/*
 * Fetches the stream licence state and parses the reply into a StreamLicensed object with
 * fastjson, giving null for an empty or null body.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.StreamLicensed;

public class StreamLicenseQuery extends HisiRequestBase<StreamLicensed> {
    public StreamLicenseQuery(Context context, ResultCallback<StreamLicensed> callback) {
        super(context, callback);
    }

    @Override
    public StreamLicensed parseResult(String s) {
        if (TextUtils.isEmpty(s))return null;
        return JSON.parseObject(s,StreamLicensed.class);
    }

    /**
     * Takes no arguments, so every call sends the same command built from the context.
     */
    public void fetchStreamLicense(){
        request(HisiCommands.getStreamLicense(context));
    }
}
