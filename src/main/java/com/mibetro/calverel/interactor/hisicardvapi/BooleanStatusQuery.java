/*
 * Fetches a yes/no status from the device and reduces the reply text to a Boolean.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

public class BooleanStatusQuery extends HisiRequestBase<Boolean> {

    public BooleanStatusQuery(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        // Only the exact text "1" gives true; "true", "01", " 1" and an empty or null body all
        // give false, never null.
        if (!TextUtils.isEmpty(s)){
            return "1".equals(s);
        }
        return false;
    }

    public void fetchBooleanStatus(){
        request(HisiCommands.getBooleanStatus(context));
    }
}
