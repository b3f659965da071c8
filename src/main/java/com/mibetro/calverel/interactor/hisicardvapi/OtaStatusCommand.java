/*
 * Sends OTA commands built from a command name, two unit strings and a serial number, and parses
 * the reply into a HisiOtaStatus with fastjson. The start methods pass true to the HisiCommands
 * builders and use the inherited request. The queue methods pass false and use requestWithRetry
 * with their own policy. The int and long variants differ only in the type of sn, which becomes
 * decimal text, so 42 and 42L build the same command.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiOtaStatus;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public class OtaStatusCommand extends HisiRequestBase<HisiOtaStatus> {
    public OtaStatusCommand(Context context, ResultCallback<HisiOtaStatus> callback) {
        super(context, callback);
    }

    public void startOtaWithInt(String command,String util,String convertUtil,int sn){
        request(HisiCommands.otaWithInt(context,true,command,util,String.valueOf(sn),convertUtil));
    }

    public void startOtaWithLong(String command,String util,String convertUtil,long sn){
        request(HisiCommands.otaWithLong(context,true,command,util,String.valueOf(sn),convertUtil));
    }

    public void queueOtaWithInt(String command,String util,String convertUtil,int sn){
        // Volley policy with a 20 second timeout, no retries and backoff multiplier 1, created
        // anew on each call.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(20000,0,1);
        requestWithRetry(HisiCommands.otaWithInt(context,false,command,util,String.valueOf(sn),convertUtil),retryPolicy);
    }

    public void queueOtaWithLong(String command,String util,String convertUtil,long sn){
        RetryPolicy retryPolicy = new DefaultRetryPolicy(20000,0,1);
        requestWithRetry(HisiCommands.otaWithLong(context,false,command,util,String.valueOf(sn),convertUtil),retryPolicy);
    }


    @Override
    public HisiOtaStatus parseResult(String s) {
        // Empty or null text gives null instead of a parsed object.
        return !TextUtils.isEmpty(s)? JSON.parseObject(s, HisiOtaStatus.class):null;
    }
}
