/*
 * Sends the log-file query and binds the result JSON to a LogFileBean by property name, passing it
 * to the listener.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.LogFileBean;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's LogFileBean (the reply's "Result" object); null for an empty reply. */
public class GetLogFileRequest extends HisiCardvRequest<LogFileBean> {

    public GetLogFileRequest(Context context, ResultCallback<LogFileBean> listener) {
        super(context, listener);
    }

    @Override
    public LogFileBean parseResult(String result) {
        // A null or empty result gives null; malformed JSON makes parseObject throw instead of
        // returning null.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, LogFileBean.class);
    }

    public void send() {
        execute(HisiCommands.getLogFile(context));
    }
}
