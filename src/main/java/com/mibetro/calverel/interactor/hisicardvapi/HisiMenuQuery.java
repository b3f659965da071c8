/*
 * Fetches the menu description and maps the Result JSON onto HisiMenu with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiMenu;

public class HisiMenuQuery extends HisiRequestBase<HisiMenu> {

    public HisiMenuQuery(Context context, ResultCallback<HisiMenu> callback) {
        super(context, callback);
    }

    @Override
    public HisiMenu parseResult(String result) {
        // A missing or empty Result reaches onResponse as null; a RuntimeException from parsing
        // becomes onFailure(-4) in the base class.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiMenu.class);
    }

    public void send() {
        execute(HisiCommands.getMenu(context));
    }
}
