/*
 * Fetches satellite positioning data from the device and parses the reply into a SatelliteLocate
 * with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.SatelliteLocate;

public class SatelliteLocateQuery extends HisiRequestBase<SatelliteLocate> {
    public SatelliteLocateQuery(Context context, ResultCallback<SatelliteLocate> callback) {
        super(context, callback);
    }

    @Override
    public SatelliteLocate parseResult(String s) {
        // Empty or null text returns null before fastjson sees it, so callers must handle a null
        // result as well as a parsed object.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return JSON.parseObject(s,SatelliteLocate.class);
    }

    public void fetchSatelliteLocate(){
        request(HisiCommands.getSatelliteLocate(context));
    }
}
