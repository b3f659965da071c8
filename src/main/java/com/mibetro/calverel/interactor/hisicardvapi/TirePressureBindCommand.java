/*
 * Sends a tire pressure bind request built from four vehicle description strings and parses the
 * reply into a TirePressureBind with the app's JsonUtils.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.TirePressureBind;
import com.mibetro.calverel.utils.JsonUtils;

public class TirePressureBindCommand extends HisiRequestBase<TirePressureBind> {
    public TirePressureBindCommand(Context context, ResultCallback<TirePressureBind> callback) {
        super(context, callback);
    }

    public void sendBind(String yearModelsStyleArg, String yearModelArg, String yearArg, String styleArg){
        // The four arguments go to bindTirePressure unchanged and in the same order.
        request(HisiCommands.bindTirePressure(context,yearModelsStyleArg,yearModelArg,yearArg,styleArg));
    }

    @Override
    public TirePressureBind parseResult(String s) {
        // Null for an empty or null body; otherwise parsing and its failures are left to
        // JsonUtils.
        return TextUtils.isEmpty(s)?null:JsonUtils.fromJson(s,TirePressureBind.class);
    }
}
