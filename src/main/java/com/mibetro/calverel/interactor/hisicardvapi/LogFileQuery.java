/*
 * Requests log-file information and converts the Result JSON into a LogFileBean through JsonUtils.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.LogFileBean;
import com.mibetro.calverel.utils.JsonUtils;

public class LogFileQuery extends HisiRequestBase<LogFileBean> {

    public LogFileQuery(Context context, ResultCallback<LogFileBean> callback) {
        super(context, callback);
    }

    @Override
    public LogFileBean parseResult(String result) {
        // A missing or empty Result is passed to onResponse as null instead of being reported as a
        // failure.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JsonUtils.fromJson(result, LogFileBean.class);
    }

    public void send() {
        execute(HisiCommands.getLogFile(context));
    }
}
