/*
 * Fetches the pressure, temperature and battery readings from the device and parses the reply into
 * a PressureTempBattery with the app's JsonUtils rather than fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.PressureTempBattery;
import com.mibetro.calverel.utils.JsonUtils;

public class PressureTempBatteryQuery extends HisiRequestBase<PressureTempBattery> {
    public PressureTempBatteryQuery(Context context, ResultCallback<PressureTempBattery> callback) {
        super(context, callback);
    }

    public void fetchPressureTempBattery(){
        request(HisiCommands.getPressureTempBattery(context));
    }

    @Override
    public PressureTempBattery parseResult(String s) {
        // An empty or null body yields null without calling the parser.
        return TextUtils.isEmpty(s)?null: JsonUtils.fromJson(s,PressureTempBattery.class);
    }
}
