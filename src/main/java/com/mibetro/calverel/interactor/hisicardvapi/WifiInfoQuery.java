/*
 * Fetches the device's Wi-Fi information and parses the reply into a HisiWifiInfo with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;

public class WifiInfoQuery extends HisiRequestBase<HisiWifiInfo> {
    public WifiInfoQuery(Context context, ResultCallback<HisiWifiInfo> callback) {
        super(context, callback);
    }

    @Override
    public HisiWifiInfo parseResult(String s) {
        // Empty or null text yields null, so a caller receives either null or a parsed object.
        if (TextUtils.isEmpty(s)){
            return null;
        }
        return JSON.parseObject(s, HisiWifiInfo.class);
    }
    public void fetchWifiInfo(){
        request(HisiCommands.getWifiInfo(context));
    }

}
